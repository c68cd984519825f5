/*
 * Holds the float window's server data as plain public fields, with no checks. The bubble fields
 * are read together: bubbleType chooses the buttons, and bubbleAction decides how bubbleTarget is
 * used.
 */
package app.announce;

/**
 * Float-window data from the server: the user-center page, the unread message count shown on the
 * float ball's badge, the announcement page and the bubble shown beside the ball.
 */
public class AnnounceInfo {
    /** User-center page opened by a tap on the float ball. */
    public String url;
    /** Unread messages; updated by the message-refresh broadcast. */
    public int unreadCount;
    /** Announcement page shown by FloatWebView; empty when there is none to show. */
    public String announceUrl;
    /** Bubble: "1" a message with one button that closes it, "2" a message with close and go. */
    public String bubbleType;
    public String bubbleContent;
    /** Text of the bubble's go button. */
    public String bubbleButton;
    /** What go does: "2" opens bubbleTarget (a page) in the user center, "3" starts the app of package bubbleTarget. */
    public String bubbleAction;
    public String bubbleTarget;
}
