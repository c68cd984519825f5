/*
 * Keeps an activity's first content child sized to the visible window while the soft keyboard is
 * shown. A global layout listener compares the root view's height with the visible display frame.
 * When a gap appears it posts a LayoutHeightSetter that shrinks the content to the visible height
 * after 300 ms. When the gap disappears it restores the root height. shrunkHeight is non-zero
 * while shrunk, and lastToggleTime throttles shrinking after a restore.
 */
package platform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("NewApi")
public class ImmersiveHelper {
    public View contentView;
    public FrameLayout.LayoutParams contentParams;
    public int shrunkHeight;
    public long lastToggleTime;

    public ImmersiveHelper(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = rootView.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int windowHeight = getVisibleHeight();
                int heightWithSoftKeyboard = contentView.getRootView().getHeight();
                int offset = heightWithSoftKeyboard - windowHeight;
                if (offset == 0) {
                    // no soft keyboard: restore the full height once
                    if (shrunkHeight > 0) {
                        contentParams.height = heightWithSoftKeyboard;
                        shrunkHeight = 0;
                        contentView.requestLayout();
                        lastToggleTime = System.currentTimeMillis();
                    }
                } else {
                    // A shrink is scheduled only when not already shrunk and more than 600 ms
                    // after the last restore. For example, after a restore at 0 ms a gap seen at
                    // 400 ms is ignored, but one at 700 ms posts the setter.
                    if (shrunkHeight == 0 && System.currentTimeMillis() - lastToggleTime > 600) {
                        contentView.postDelayed(new LayoutHeightSetter(ImmersiveHelper.this, windowHeight), 300L);
                    }

                }
            }
        });
        // Assigned after the listener is registered; this is fine because the listener first reads
        // it on a later layout pass.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int getVisibleHeight() {
        Rect winRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(winRect);
        // The visible frame leaves out the area covered by the keyboard and system bars, so its
        // height drops while the keyboard is open.
        return winRect.bottom - winRect.top;
    }
}
