/*
 * Callback that DismissClickListener runs after dismissing its dialog.
 */
package app.account.widget;

public interface ClickCallback {
    void onConfirmed();
}
