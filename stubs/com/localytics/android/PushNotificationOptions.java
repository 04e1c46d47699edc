// Stand-in for the Localytics SDK's com.localytics.android.PushNotificationOptions: how PushReceiver
// draws a push notification.
package com.localytics.android;

public final class PushNotificationOptions {

    final int smallIcon;
    final int accentColor;

    PushNotificationOptions(Builder builder) {
        smallIcon = builder.smallIcon;
        accentColor = builder.accentColor;
    }

    public static final class Builder {
        private int smallIcon;
        private int accentColor;

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public PushNotificationOptions build() {
            return new PushNotificationOptions(this);
        }
    }
}
