package net.norlato.radiodroid2.OrissaApp;

/**
 * One stored push message: its "function" (the section it belongs to) and its JSON payload, as
 * AppDatabase.getAllNotifications reads them from the notifications table.
 */
public class NotificationObject {
    String function;
    String json;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
