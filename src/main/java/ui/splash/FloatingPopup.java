package ui.splash;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * A popup tied to an anchor view. Its context and window manager come from the anchor; without
 * one, from the constructor's context.
 */
public class FloatingPopup extends SplashImageHolder {
    public View anchorView;
    public Context context;
    public View popupView;
    public boolean focusable = true;
    public WindowManager windowManager;
    public boolean attached = false;
    public boolean shown;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int anchorId = -1;
    public boolean outsideTouchable = true;
    public int[] anchorLocation = new int[2];
    public int[] screenLocation = new int[2];
    /** Window size and animation style used when the popup is added (PopupWindow-style). */
    public int width;
    public int height;
    public int animationStyle = -1;
    public boolean touchable = true;
    /** Size of the window the popup was last added with. */
    public int lastWidth;
    public int lastHeight;


    public final int[] stateAttrs = new int[]{android.R.attr.state_above_anchor};

    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // throws on every scroll change
            throw new NullPointerException();
        }
    };

    public final void clearState() {
    }

    /**
     * Chooses the view added to the window: the content (anchor) view itself.
     */
    public void preparePopup() {
        if (this.anchorView == null || this.context == null || this.windowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
        }
        this.popupView = this.anchorView;
    }

    /**
     * Acts only while attached with a popup view. If removing the view throws, the finally block
     * still detaches the anchor and clears the state.
     */
    public void dismiss() {
        if (this.attached && this.popupView != null) {
            clearState();
            try {
                this.windowManager.removeView(this.popupView);
            } finally {
                if (this.popupView != this.anchorView && (this.popupView instanceof ViewGroup)) {
                    ((ViewGroup) this.popupView).removeView(this.anchorView);
                }
                this.popupView = null;
                this.attached = false;
                // Resets the shared static pause flag, so image updates resume for every holder.
                paused = false;
            }
        }
    }

    /**
     * Does nothing once attached. An existing context or window manager is kept, and the anchor
     * fills in only whichever is still unset.
     */
    public void attach(View anchor) {
        if (!this.attached) {
            this.anchorView = anchor;
            if (this.context == null) {
                this.context = anchor.getContext();
            }
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            }
        }
    }

    public FloatingPopup(Context context, View anchor) {
        super(context);
        new Rect();
        this.context = context;
        if (anchor != null) {
            this.context = anchor.getContext();
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        attach(anchor);
    }
}
