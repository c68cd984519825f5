package app.announce;

/**
 * Float-window data from the server: the user-center page, the unread message count shown on the
 * float ball's badge, and the announcement page.
 */
public class AnnounceInfo {
    /** User-center page opened by a tap on the float ball. */
    public String url;
    /** Unread messages; updated by the message-refresh broadcast. */
    public int unreadCount;
    /** Announcement page shown by FloatWebView. */
    public String announceUrl;
}
