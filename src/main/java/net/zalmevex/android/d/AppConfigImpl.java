/*
 * Supplies build facts as fixed values and decides beta status once, at construction. The
 * build-flavor checks compare fixed strings, so beta status here depends on whether the current
 * user's phone number matches one of the listed tester numbers.
 */
package net.zalmevex.android.d;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import timber.log.Timber;

public final class AppConfigImpl implements AppConfig {

    private final boolean betaEnabled;

    public AppConfigImpl(DataStore dataStore) {
        // Beta status is computed once, so a user who logs in later does not change isBeta for
        // this instance.
        betaEnabled = "debug".equals("beta") ||
                "integration".equals("beta") ||
                isBetaTester(dataStore);
    }

    @Override
    public boolean isBeta() {
        return betaEnabled;
    }

    @Override
    public String getVersionName() {
        return "2.15";
    }

    @Override
    public int getVersionCode() {
        return 335;
    }

    @Override
    public String getPackageName() {
        return "net.zalmevex.android.beta";
    }

    @Override
    public String getBuildType() {
        String buildType = "Release";
        // the flavor of this build is compiled in as "beta"
        switch ("beta") {
            case "beta":
                buildType = "Beta";
                break;
            case "integration":
            case "debug":
                buildType = "Dev";
                break;
        }
        return buildType;
    }

    // users with one of these phone numbers are treated as beta testers
    private static boolean isBetaTester(DataStore dataStore) {
        try {
            // A null store or the absence of a logged-in user yields false.
            UserModel loggedInUser = dataStore != null ? dataStore.getCurrentUser() : null;
            if (loggedInUser != null) {
                // Whitespace is removed before comparing, so a number stored with spaces still
                // matches. A null phone throws here, is logged by the catch block and gives false.
                String phone = org.apache.commons.lang3.StringUtils.deleteWhitespace(loggedInUser.getPhone().trim());
                return "+4915550100001".equals(phone) || "+4915550100002".equals(phone);
            }
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }
        return false;
    }
}
