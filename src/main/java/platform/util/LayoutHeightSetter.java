package platform.util;

/**
 * Posted by ImmersiveHelper. Setting shrunkHeight to a non-zero value marks the content as
 * shrunk until the next restore.
 */
public class LayoutHeightSetter implements Runnable {
    public final int height;
    public final ImmersiveHelper owner;

    public LayoutHeightSetter(ImmersiveHelper owner, int height) {
        this.owner = owner;
        this.height = height;
    }

    @Override
    public void run() {
        owner.shrunkHeight = owner.contentParams.height = height;
        owner.contentView.requestLayout();
    }
}
