/*
 * Shows the bubble when the listener starts: after 3500 ms, or at once when the manager already
 * holds a non-empty pendingUrl.
 */
package app.floatwindow;

import android.text.TextUtils;

public class DelayedStarter implements FloatWindowManager.Listener {
   public final FloatWindowManager owner;

   public DelayedStarter(FloatWindowManager owner) {
      this.owner = owner;
   }

   @Override
   public void start() {
      FloatWindowManager mgr = owner;
      int delay = 3500;
      // TextUtils.isEmpty treats null and "" alike, so both keep the 3500 ms wait.
      if (!TextUtils.isEmpty(mgr.pendingUrl)) {
         delay = 0;
      }
      FloatWindowManager.ShowBubbleTask task = mgr.new ShowBubbleTask();
      mgr.handler.postDelayed(task, delay);
   }
}
