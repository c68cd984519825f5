/*
 * Background loop that cycles the loading text through empty, one, two and three dots, one step
 * every 200 ms. Each update is posted to the main looper, because views may only be changed on the
 * main thread.
 */
package account.upgrade;

import android.os.Handler;
import android.os.Looper;

public class LoadingDotsAnimator implements Runnable {
    public final AutoLoginController controller;

    public LoadingDotsAnimator(AutoLoginController autoLoginController) {
        this.controller = autoLoginController;
    }

    @Override
    public void run() {
        try {
            String[] texts = {"", ".", "..", "..."};
            int index = 0;
            while (true) {
                // Stops after 100 ticks, about 20 seconds, or as soon as the controller is
                // cancelled. For example, index 5 gives 5 % 4 = 1 and shows a single dot.
                if (index < 100 && !this.controller.cancelled) {
                    final String text = texts[index % texts.length];
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDotsAnimator.this.controller.loadingDotsText.setText(text);
                        }
                    });
                    Thread.sleep(200);
                    index++;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // An interrupt during sleep lands here and ends the loop.
            e.printStackTrace();
        }
    }
}
