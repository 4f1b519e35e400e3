package so.autov.app.model;

/**
 * One received notification
 */
public class NotificationItem {

    private long id;
    private String title, message, url;
    private boolean viewed;

    public NotificationItem(long id, String title, String message, String url, boolean viewed) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
        this.viewed = viewed;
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

    public boolean isViewed() {
        return viewed;
    }
}
