package com.calmevel.haidongnbaspace.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Shows the seconds left on the "get code" view, which can't be tapped until the time is up.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView view;
    private final CharSequence text;

    public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setClickable(false);
        view.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setClickable(true);
    }
}
