/*
 * Opens support FAQ or feedback screens backed by the Zendesk SDK, initializing the SDK on first
 * use. Both public methods funnel into openSupport, which does nothing when there is no logged-in
 * user. When ZendeskConfig is already initialized it starts the requested screen at once.
 * Otherwise it sets up an anonymous identity, the locale and a contact form, and calls init with a
 * callback that re-enters openSupport on success. The contact form sends device, locale, app
 * version and user contact data as tags and additional info.
 */
package net.zalmevex.android.c.d;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.ZendeskFAQActivity;
import net.zalmevex.android.activities.ZendeskFeedbackActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;

public final class SupportLauncherImpl implements SupportLauncher {

    private final FamilonetApplication application;
    final AppConfig config;

    public SupportLauncherImpl(FamilonetApplication application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public void openFaq(final Activity activity) {
        openSupport(activity, /*feedback*/false);
    }

    @Override
    public void openFeedback(final Activity activity) {
        openSupport(activity, /*feedback*/true);
    }

    /**
     * When feedback is true the feedback screen opens, and when it is false the FAQ screen opens.
     * The flag is captured by the callback, so the retry after initialization opens the same
     * screen.
     */
    void openSupport(final Activity activity, /* false = faq */ final boolean feedback) {
        // check user
        DataStore dataStore = DataStore.from(activity);
        final UserModel user = dataStore.getCurrentUser();
        // Without a current user, neither screen opens, Zendesk is not initialized and the user
        // sees no message.
        if (user == null) {
            return;
        }

        if (ZendeskConfig.INSTANCE.isInitialized()) {
            if (feedback) {
                ZendeskFeedbackActivity.start(activity);
            } else {
                ZendeskFAQActivity.start(activity);
            }
        } else {
            // On success, openSupport runs again from the top: it re-checks the user and takes the
            // start branch if isInitialized now reports true.
            ZendeskCallback callback = new ZendeskCallback() {
                @Override
                public void onSuccess(Object o) {
                    openSupport(activity, feedback);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    // A failed init shows a short generic error toast and opens no screen.
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
            };

            // The user is read again, this time from the application-scoped store. The remaining
            // setup, including init, runs only if this lookup also returns a user.
            DataStore store = DataStore.from(application);
            final UserModel currentUser = store.getCurrentUser();
            if (currentUser != null) {
                Logger.setLoggable(true);
                AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
                final String email = currentUser.getEmail();
                // Email is added to the identity only when present, while the name and user id are
                // set unconditionally.
                if (email != null) {
                    builder.withEmailIdentifier(email);
                }
                Identity identity = builder
                        .withNameIdentifier(currentUser.getName())
                        .withExternalIdentifier(currentUser.getId())
                        .build();

                String zendeskUrl = application.getString(R.string.zendesk_url);
                String applicationId = application.getString(R.string.zendesk_application_id);
                String oauthClientId = application.getString(R.string.zendesk_oauth_client_id);
                // Identity, locale and contact configuration are applied in the same pass, right
                // after init is called with the callback.
                ZendeskConfig.INSTANCE.init(application, zendeskUrl, applicationId, oauthClientId, callback);
                ZendeskConfig.INSTANCE.setIdentity(identity);
                ZendeskConfig.INSTANCE.setDeviceLocale(Locale.getDefault());
                // The methods of this configuration read the captured currentUser, email and store
                // each time they are called, so the phone and unique identifier are fetched at
                // that moment.
                ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfiguration() {
                    @Override public String getRequestSubject() {
                        return "Android App Ticket";
                    }

                    @Override
                    public List<String> getTags() {
                        // A new tag list is built on every call. For example, Android release 9 on
                        // SDK 28 gives the tags android_os_9 and android_sdk_28.
                        List<String> tags = new ArrayList<>();
                        tags.add("android_os_" + Build.VERSION.RELEASE);
                        tags.add("android_sdk_" + Build.VERSION.SDK_INT);
                        tags.add("android_app_" + config.getVersionName() + "_335");
                        tags.add("manufacturer_" + Build.MANUFACTURER);
                        tags.add("model_" + Build.MODEL);
                        tags.add("brand_" + Build.BRAND);
                        // Spaces in the device name become underscores so that the name stays a
                        // single tag token.
                        tags.add("device_name_" + tslamic.github.io.adn.DeviceNames.getCurrentDeviceName("unknown").replace(' ', '_'));
                        // The email tag is skipped when there is no email, but the phone number
                        // below is added as its own tag with no prefix.
                        if (email != null) {
                            tags.add(email);
                        }
                        tags.add(currentUser.getPhone());
                        tags.add("language_" + Locale.getDefault().getLanguage());
                        tags.add("region_" + Locale.getDefault().getCountry());
                        return tags;
                    }

                    @Override
                    public String getAdditionalInfo() {
                        // Locale.US fixes the formatting rules whatever the device locale is. A
                        // null email is written as the text null.
                        return String.format(Locale.US, "Device Name: %s\nPhone Number: %s\nEmail: %s\nUnique User Identifier: %s\n",
                                tslamic.github.io.adn.DeviceNames.getCurrentDeviceName("unknown"),
                                currentUser.getPhone(),
                                email,
                                store.getUniqueUserIdentifier());
                    }
                });
            }
        }
    }

}
