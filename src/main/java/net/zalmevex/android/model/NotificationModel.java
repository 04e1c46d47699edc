/*
 * Holds an event type, circle ids and a dev string in public final fields set only by the
 * constructor.
 */
package net.zalmevex.android.model;

public class NotificationModel {

    public final int eventType;
    public final String[] circles;
    public final String dev;

    public NotificationModel(int eventType, String[] circles, String dev) {
        this.eventType = eventType;
        this.circles = circles;
        this.dev = dev;
    }
}
