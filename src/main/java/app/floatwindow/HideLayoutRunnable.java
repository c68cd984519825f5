/*
 * Hides the manager's close layout, keeping its space (INVISIBLE, not GONE). Does nothing if the
 * layout does not exist.
 */
package app.floatwindow;

import android.view.View;
import android.widget.RelativeLayout;

public class HideLayoutRunnable implements Runnable {
   public final FloatWindowManager owner;

   public HideLayoutRunnable(FloatWindowManager owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      RelativeLayout layout = owner.closeLayout;
      if (layout != null) {
         layout.setVisibility(View.INVISIBLE);
      }
   }
}
