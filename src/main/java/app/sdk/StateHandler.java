/*
 * Receives a context and the SessionListener that reported a session change.
 */
package app.sdk;

import android.content.Context;

// 感知session状态的抽象接口，所有实现处理session状态的逻辑均要实现handle方法。
public interface StateHandler {
    void handle(Context ctx, SessionListener sessionListener);
}
