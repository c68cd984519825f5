/*
 * Session monitor contract: it can be refreshed, enabled or disabled, and asked for its failure
 * message.
 */
package app.sdk;

// 感知session状态的抽象接口，所有实现要支持refresh与enabled两个属性。
public interface SessionListener {
    void refresh();

    void setEnabled(boolean enabled);

    /** 取session失效的状态消息 */
    String getMessage();
}
