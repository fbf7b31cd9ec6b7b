// Stand-in for the FadingTextView library (not served on this machine's registries): a TextView
// that shows the given texts one after another, fading each in, moved on by a Handler.
package com.tomer.fadingtextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingTextView extends TextView {
    private static final long TIMEOUT_MS = 5000;
    private static final long FADE_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence[] texts = new CharSequence[0];
    private int position = 0;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            position = (position + 1) % texts.length;
            setAlpha(0f);
            setText(texts[position]);
            animate().alpha(1f).setDuration(FADE_MS);
            handler.postDelayed(this, TIMEOUT_MS);
        }
    };

    /**
     * The texts and timeout set as attributes in layout XML are not read in this stub, unlike the
     * library's view, which takes them from those attributes; here only setTexts gives texts, and
     * the timeout is always five seconds.
     */
    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first text now and the next one every few seconds, from the last back to the first. */
    public void setTexts(String[] texts) {
        this.texts = texts.clone();
        position = 0;
        handler.removeCallbacks(showNext);
        setText(this.texts.length > 0 ? this.texts[0] : "");
        if (isAttachedToWindow()) startCycle();
    }

    private void startCycle() {
        handler.removeCallbacks(showNext);
        if (texts.length > 1) handler.postDelayed(showNext, TIMEOUT_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
