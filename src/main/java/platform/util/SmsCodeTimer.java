/*
 * Counts down the verification-code button after a code is requested. Each tick disables the label
 * and its container and shows the remaining seconds. onFinish re-enables both and restores the
 * request label. The caller starts the timer.
 */
package platform.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer {
    public TextView codeText;
    public LinearLayout container;

    public SmsCodeTimer(TextView codeText, LinearLayout container, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.codeText = codeText;
        this.container = container;
    }

    @Override
    public void onFinish() {
        codeText.setText("获取验证码");
        codeText.setEnabled(true);
        container.setEnabled(true);
        codeText.setTextColor(Color.rgb(51, 136, 255));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeText.setEnabled(false);
        container.setEnabled(false);
        // Integer division truncates the seconds: 59400 ms left shows 59.
        codeText.setText("重新输入" + millisUntilFinished / 1000 + "s");
        codeText.setTextColor(Color.rgb(51, 136, 255));
    }
}
