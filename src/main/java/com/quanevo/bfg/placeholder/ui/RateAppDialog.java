/*
 * Shows a rate-the-app dialog as its own activity and counts how often it has been shown. Each
 * button sends a rating event, which is the first-time event when the show count is 1. The OK and
 * Cancel buttons also send the user to the store page for the current platform. Don't Ask only
 * raises a never_rate_dialog counter before closing.
 */
package com.quanevo.bfg.placeholder.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.analytics.AppAnalytics.Events.RatingEvent;
import com.quanevo.analytics.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.StorePlatform;
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.cc5.R;

public class RateAppDialog extends AppCompatActivity implements RateDialogInterface {
    /**
     * Preference key of the show counter, which sendRateEvent reads.
     */
    public static final String m_RateCount = "rate_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);

        TextView textView = findViewById(R.id.rate_dialogText);
        textView.setText(R.string.rate_my_app_dialog_title_label);

        // rate_count увеличиваем на 1
        AppSharedPreferences.putInt(m_RateCount, AppSharedPreferences.getInt(m_RateCount, 0) + 1);

        // The counter has already been raised for this showing, so the first showing reads 1 in
        // sendRateEvent.
        Button btnOk = findViewById(R.id.rate_dialog_btn_ok);
        Button btnCancel = findViewById(R.id.rate_dialog_btn_cancel);
        Button btnDontAsk = findViewById(R.id.rate_dialog_btn_dont_ask);
        btnOk.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_YES);

            // Используем метод rateApp() для перенаправления на Google Play или Amazon Store
            rateApp();

            // Закрываем диалог
            finish();
        });
        btnCancel.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NO);

            rateApp();

            finish();
        });

        btnDontAsk.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NEVER);

            // "Never rate dialog" = +1
            AppSharedPreferences.putIntForced("never_rate_dialog",
                    AppSharedPreferences.getInt("never_rate_dialog", 0) + 1);
            finish();
        });
    }

    /**
     * Sends RatingFirstTimeEvent when rate_count is exactly 1 and RatingEvent otherwise; for
     * example, the third showing reads 3 and sends RatingEvent.
     */
    private void sendRateEvent(String eventParam) {
        int rateCount = AppSharedPreferences.getInt(m_RateCount, 0);

        if (rateCount == 1) {
            RatingFirstTimeEvent event = new RatingFirstTimeEvent(this, eventParam);
            event.sendEvent();
        } else {
            RatingEvent event = new RatingEvent(this, eventParam);
            event.sendEvent();
        }
    }

    @Override
    public void startRateDialog() {
        // RateDialogFactory holds this instance without starting it, so the application starts the dialog.
        Intent dialog = new Intent(App.app, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The system builds a new instance for this intent, and only that new one runs onCreate
        // and shows the layout.
        App.app.startActivity(dialog);
    }

    /**
     * Opens the in-app store link first and, if no activity can handle it, the web link for the
     * same store; that is Google Play when the platform flag says so and Amazon otherwise. An
     * ActivityNotFoundException from the fallback is not caught.
     */
    private void rateApp() {
        boolean isGooglePlay = StorePlatform.INSTANCE.getGooglePlay();
        try {
            int resourseId = isGooglePlay ? R.string.rate_game_inapp_url_google :R.string.rate_game_inapp_url_amazon;
            startActivity(helperFuncs.openIntentForUrl(getResources().getString(resourseId)));
        } catch (ActivityNotFoundException anfe) {
            int resourseId = isGooglePlay ? R.string.rate_game_url_google :R.string.rate_game_url_amazon;
            startActivity(helperFuncs.openIntentForUrl(getResources().getString(resourseId)));
        }
    }
}
