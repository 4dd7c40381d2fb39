// Stand-in for JPush's NotificationMessage: a notification (type 0 from the server, 1 local);
// notificationExtras is a JSON object's text.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public int notificationType;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", title=" + notificationTitle + ", content="
                + notificationContent + ", extras=" + notificationExtras + ", type=" + notificationType + "}";
    }
}
