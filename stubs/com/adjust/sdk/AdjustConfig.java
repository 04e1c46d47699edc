// Stand-in for the Adjust SDK's com.adjust.sdk.AdjustConfig: the app token, environment and event
// buffering that Adjust.onCreate is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    final String appToken;
    final String environment;
    Boolean eventBufferingEnabled;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
        this.eventBufferingEnabled = eventBufferingEnabled;
    }

    @Override
    public String toString() {
        return "AdjustConfig{appToken=" + appToken + ", environment=" + environment
                + ", eventBuffering=" + eventBufferingEnabled + "}";
    }
}
