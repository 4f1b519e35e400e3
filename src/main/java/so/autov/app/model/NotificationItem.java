/*
 * Holds one stored notification as read from the database: its row id, which markViewed needs,
 * plus title, message and url; url may be null.
 */
package so.autov.app.model;

/**
 * One received notification
 */
public class NotificationItem {

    private long id;
    private String title, message, url;

    public NotificationItem(long id, String title, String message, String url) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
