package net.norlato.radiodroid2.notifs;

/**
 * One row of ListNotifications: the push message's type with its title and text.
 */
public class NotificationTypeData {
    String type;
    String title;
    String descripition;

    public NotificationTypeData(String type, String title, String descripition) {
        this.type = type;
        this.title = title;
        this.descripition = descripition;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescripition() {
        return descripition;
    }
}
