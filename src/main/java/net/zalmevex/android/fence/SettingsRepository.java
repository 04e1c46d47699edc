/*
 * Declares settings access: ending the session, changing one boolean setting by key for a user,
 * reading a user's SettingsModel, leaving a circle, and filtering a set of subscription ids.
 * Results come through callbacks, except for getSettings and filterSubscriptions, which return
 * directly.
 */
package net.zalmevex.android.fence;

import java.util.Set;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;

public interface SettingsRepository {

    void deleteSession(VoidCallback onSuccess, VoidCallback onFailure);

    void updateSettings(String userId, String key, boolean value, VoidCallback onSuccess,
            ValueCallback<Throwable> onFailure);

    SettingsModel getSettings(String userId);

    void leaveCircle(UserModel user, VoidCallback onSuccess,
            ValueCallback<FamilonetException> onFailure);

    Set<String> filterSubscriptions(Set<String> subscriptions);
}
