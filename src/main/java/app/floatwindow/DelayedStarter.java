package app.floatwindow;

import android.text.TextUtils;

public class DelayedStarter implements FloatWindowManager.Listener {
   public final FloatWindowManager owner;

   public DelayedStarter(FloatWindowManager owner) {
      this.owner = owner;
   }

   @Override
   public void start() {
      int delay = 3500;
      if (!TextUtils.isEmpty(owner.pendingUrl)) {
         delay = 0;
      }
      FloatWindowManager.ShowBubbleTask task = owner.new ShowBubbleTask();
      owner.handler.postDelayed(task, delay);
   }
}
