/*
 * Provides Runnable tasks that show and hide a game text-entry view together with the soft
 * keyboard. The show task stores its GameInputView in the shared static textEditView when it is
 * constructed, so a hide task acts on the view of the most recently constructed show task, and
 * does nothing if none has been built yet. Both tasks change views, which Android permits only
 * from the UI thread.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.ui.views.GameInputView;

public class InputUtils
{
    static class ShowTextInputTask implements Runnable
    {
        public String m_srText;
        public int x = 50;
        public int y = 0;
        public int w = 1;
        public int h = 1;
        static final int HEIGHT_PADDING = 15;

        private View m_view;
        public ShowTextInputTask(GameInputView in_inputText,String in_srText)
        {
            m_srText = in_srText;
            // Writing the shared static in the constructor rather than in run records the view as
            // soon as the task is built, even before it runs.
            InputUtils.textEditView = in_inputText;
        }

        public void run()
        {

            textEditView.setVisibility(View.VISIBLE);
            textEditView.setTextString(m_srText);
            // Focus is requested before showSoftInput because the input method attaches to the
            // focused view; without focus the keyboard may not appear.
            textEditView.requestFocus();
            InputMethodManager imm = (InputMethodManager)App.app.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textEditView, 0);
        }
    }

    static class HideTextInputTask implements Runnable
    {
        Activity m_activity;
        public HideTextInputTask(Activity in_activity)
        {
            m_activity = in_activity;
        }

        public void run()
        {

            if(textEditView != null)
            {
                InputMethodManager imm = (InputMethodManager) App.app.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Using the decor view's window token closes the keyboard for whichever view in
                // the activity's window holds input.
                imm.hideSoftInputFromWindow(m_activity.getWindow().getDecorView().getWindowToken(), 0);
                textEditView.clearFocus();
                textEditView.setVisibility(View.INVISIBLE);
                // After the keyboard closes, immersive sticky full-screen mode is reapplied,
                // hiding the navigation and status bars while keeping the layout stable.
                m_activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Устанавливаем, чтобы по умолчанию включался режим погружения
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

        }
    }
    /**
     * Shared by both task classes; null until the first ShowTextInputTask is constructed.
     */
    protected static GameInputView textEditView;
}
