// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.network.impl.ZendeskConfig: keeps the account,
// identity, locale and contact configuration it is given (and logs them); it talks to no server,
// so init succeeds at once (reported on the main thread, as the SDK does).
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.ZendeskFeedbackConfiguration;
import com.zendesk.service.ZendeskCallback;

import java.util.Locale;

public enum ZendeskConfig {
    INSTANCE;

    private static final String TAG = "ZendeskConfig";

    private boolean initialized;
    private String zendeskUrl;
    private Identity identity;
    private ZendeskFeedbackConfiguration contactConfiguration;

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId,
                     final ZendeskCallback<String> callback) {
        Log.i(TAG, "init url=" + zendeskUrl + " applicationId=" + applicationId + " oauthClientId=" + oauthClientId);
        this.zendeskUrl = zendeskUrl;
        initialized = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(applicationId);
                }
            });
        }
    }

    public void setIdentity(Identity identity) {
        Log.i(TAG, "identity " + identity);
        this.identity = identity;
    }

    public void setDeviceLocale(Locale locale) {
        Log.i(TAG, "device locale " + locale);
    }

    public void setContactConfiguration(ZendeskFeedbackConfiguration configuration) {
        this.contactConfiguration = configuration;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public Identity getIdentity() {
        return identity;
    }

    public ZendeskFeedbackConfiguration getContactConfiguration() {
        return contactConfiguration;
    }
}
