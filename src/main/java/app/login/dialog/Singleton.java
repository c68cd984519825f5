/*
 * Lazily created shared instance guarded by double-checked locking, plus the action string of the
 * message-refresh broadcast; LoginAdDialog extends it but keeps its own separate instance field.
 */
package app.login.dialog;

public class Singleton {
    public static volatile Singleton instance;


    public static Singleton getInstance() {


        // The volatile field and the re-check inside the lock ensure a single instance even when
        // threads race on first use.
        if (instance == null) {
            synchronized (Singleton.class) {
                if (instance == null)

                    instance = new Singleton();

            }

        }

        return instance;

    }

    /**
     * Action of the broadcast that carries the unread message count ("unreadCount") to the float
     * window's receiver.
     */
    public String getMessageAction() {
        return "com.baidu.ACTION_MESSAGE_REFRESH";
    }

}
