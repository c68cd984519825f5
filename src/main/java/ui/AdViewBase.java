package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import sdk.game.view.EventType;

/**
 * Base for ad views. init() runs inside the constructor, once the context is set, and click,
 * reset and recycle do nothing unless a subclass overrides them.
 */
public abstract class AdViewBase implements View.OnClickListener {
    public Context context;
    public ViewGroup container;

    public AdViewBase(Context context) {
        this.context = context;
        init();
    }

    public abstract void init();

    public abstract void update(Object eventData);
    public abstract void bind(EventType eventType, Object item);
    @Override
    public void onClick(View view) {
    }
    public void reset() {
    }
    public void recycle() {
    }
}
