/*
 * Exercises the profile, account, notification settings, drawer, logging and debug screens under
 * Robolectric against the server that TestSupport reaches. A test usually signs up a user, builds
 * a screen with setup(), clicks its views, then drains the main looper or polls with await. It
 * then checks the local copy (DataStore, preferences, account manager) and the server's copy
 * fetched over HTTPS. Dialogs and toasts are found through Robolectric's static "latest" lookups,
 * so those checks depend on the order of clicks within a test.
 */
package net.zalmevex.android;

import static net.zalmevex.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import net.zalmevex.android.activities.DebugActivity;
import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.activities.LoggingSettingsActivity;
import net.zalmevex.android.activities.MyAccountActivity;
import net.zalmevex.android.activities.MyProfileActivity;
import net.zalmevex.android.activities.PreferenceActivity;
import net.zalmevex.android.activities.ZendeskFAQActivity;
import net.zalmevex.android.activities.ZendeskFeedbackActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.IntroductionActivity;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.util.common.AccountUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, my account, notification settings, drawer actions, debug and logging screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    /**
     * Wraps every test method; no test in this class resets app data itself, so each test's
     * starting state comes from this rule.
     */
    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** The account refresh the circle list starts after the login, run as Android runs the service. */
    private static void refreshAccount() {
        // The refresh is handed off as a service start that Robolectric records but does not run.
        // The next started service intent is therefore taken from the application shadow, and the
        // service is built and started by hand.
        RefreshAccountService.refreshAccountBasic(TestSupport.app());
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(RefreshAccountService.class, shadowOf(TestSupport.app()).getNextStartedService()).create().startCommand(0, 1);
        // The refresh counts as done once the data store holds a settings model; the wait is
        // bounded at 20 000 ms.
        await(() -> DataStore.from(TestSupport.app()).getSettingsModel() != null, 20_000);
    }

    private static JSONObject serverUser(String id) throws Exception {
        // The server wraps the user object under "model"; a GET sends no body, hence null.
        return TestSupport.https("GET", "api/v3/user/" + id + "/", null).getJSONObject("model");
    }

    /** True when the server answers a call in the session of token with an error. */
    private static boolean refused(String token, String user) {
        // Any exception, whether an HTTP error or a network failure, counts as refused, so the
        // result cannot tell those cases apart.
        try {
            TestSupport.httpsAs(token, "GET", "api/v3/user/" + user + "/", null);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as posted callbacks and dialog work
        // triggered by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the open edit dialog and presses save. */
    private static void typeAndSave(String text) {
        // Uses the most recent alert dialog, so callers open the edit dialog right before this;
        // after a refused save no new dialog opens and the same one is reused.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_edit_field)).setText(text);
        // The positive button is the save action; idling afterwards lets its toast or dismissal
        // happen before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myProfileUploadsAPickedAvatar() throws Exception {
        AuthenticationModel auth = TestSupport.signUp("Anna Avatar");
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // Writes a real JPEG into the cache directory so the second result below points at a
        // readable picture.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 64×64 blank bitmap at quality 90; any decodable image serves here.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // what the crop screen hands back after the picture was picked; a picture that cannot be read is refused
        Fragment fragment = ((MyProfileActivity) profile).getSupportFragmentManager().findFragmentByTag("MyProfileFragment");
        // The ".gone" suffix names a file that was never written, so the upload must fail and show
        // the error alert. Both results use request code 2.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("image-path", Uri.fromFile(new File(picked + ".gone"))));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20_000);
        assertEquals(profile.getString(R.string.error_image_upload_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("image-path", Uri.fromFile(picked)));
        // The local user only gets an avatar id after a successful upload; it must then match the
        // server's "avatar" field.
        await(() -> DataStore.from(profile).getCurrentUser().getAvatarId() != null, 20_000);
        assertEquals(DataStore.from(profile).getCurrentUser().getAvatarId(), serverUser(auth.getUser()).getString("avatar"));
    }

    @Test
    public void myProfileEditsNameAndMailRefusingAnEmptyNameAndAMalformedMail() throws Exception {
        AuthenticationModel auth = TestSupport.signUp("Anna Alt");
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_details_name_container).performClick();
        // A name of one space is refused like an empty one, with a toast; the dialog stays open,
        // so the next typeAndSave writes into it again.
        typeAndSave(" ");
        assertEquals(profile.getString(R.string.profile_edit_error_content), ShadowToast.getTextOfLatestToast());
        typeAndSave("Berta Neu");
        // The expected text ends with a bar because that is how TestSupport.shown renders the
        // view's text.
        await(() -> TestSupport.shown(profile.findViewById(R.id.profile_details_name)).equals("Berta Neu|"), 20_000);
        profile.findViewById(R.id.profile_details_mail_container).performClick();
        // An address without a top-level domain is refused with a toast, and the mail dialog stays
        // the latest one.
        typeAndSave("berta@example");
        assertEquals(profile.getString(R.string.member_model_error_email_invalid), ShadowToast.getTextOfLatestToast());
        // the keyboard's done action marks a malformed mail in the field, and clears the mark once it is valid
        EditText mail = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profile_edit_field);
        // The keyboard's done action is simulated directly on the field.
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(profile.getString(R.string.member_model_error_email_invalid), String.valueOf(mail.getError()));
        mail.setText("berta@example.org");
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(null, mail.getError());
        // Still the same mail dialog, now with a valid address, so this save goes through.
        typeAndSave("berta@example.org");
        await(() -> TestSupport.shown(profile.findViewById(R.id.profile_details_mail)).equals("berta@example.org|"), 20_000);
        // Both edits must have reached the server, not just the screen.
        JSONObject onServer = serverUser(auth.getUser());
        assertEquals("Berta Neu", onServer.getString("name"));
        assertEquals("berta@example.org", onServer.getString("email"));
    }

    @Test
    public void myAccountDeletesTheAccountOnTheServer() throws Exception {
        AuthenticationModel auth = TestSupport.signUp("Anna Loeschen");
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The delete row opens a confirmation; its positive button starts the deletion, and the
        // screen finishes once it is done.
        account.findViewById(R.id.account_delete_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(account::isFinishing, 20_000);
        assertFalse(AccountUtils.hasAccount(account));
        // Verifying the same phone again gives an empty user id, which shows the server has no
        // user left for that number.
        assertEquals("", TestSupport.verify(auth.getPhone()).getUser());
    }

    @Test
    public void myAccountLogsOutBackToTheIntro() throws Exception {
        AuthenticationModel auth = TestSupport.signUp("Anna Abmelden");
        // The token is kept before logging out so the test can later check that the server refuses
        // it.
        String token = FamilonetPreferences.getAuthToken(TestSupport.app());
        // The picker, profile and account screens are chained through for-result intents so their
        // results can be passed back by hand below.
        GroupPickerActivity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        MyProfileActivity.start(picker);
        Intent toProfile = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, toProfile).setup().get();
        profile.findViewById(R.id.profile_my_account).performClick();
        Intent toAccount = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity account = Robolectric.buildActivity(MyAccountActivity.class, toAccount).setup().get();
        // The session works before logout, so the later refusal is caused by the logout.
        assertFalse(refused(token, auth.getUser()));
        account.findViewById(R.id.account_log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(account.isFinishing());
        // Robolectric does not deliver activity results itself: the account screen's result goes
        // to the profile, then the profile's to the picker, which must then open the intro.
        shadowOf(profile).receiveResult(toAccount, shadowOf(account).getResultCode(), null);
        shadowOf(picker).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccountUtils.hasAccount(picker));
        assertEquals(null, DataStore.from(picker).getCurrentUser());
        // Clearing the stored token and ending the server session may happen after the screens
        // close, hence the wait for both.
        await(() -> FamilonetPreferences.getAuthToken(picker) == null && refused(token, auth.getUser()), 20_000);
    }

    @Test
    public void notificationSettingsTurnAlertMailOffOnTheServer() throws Exception {
        AuthenticationModel auth = TestSupport.signUp("Anna Mail");
        // The settings screen reads the settings model, which only exists after the account
        // refresh.
        refreshAccount();
        Activity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        CompoundButton mail = (CompoundButton) settings.findViewById(R.id.preferences_alarm_email);
        // A new user starts with alert mail on.
        assertTrue(mail.isChecked());
        // The click goes to the row container, not the switch, so the row's handler does the
        // toggling.
        settings.findViewById(R.id.preferences_alarm_email_container).performClick();
        await(() -> !DataStore.from(settings).getSettingsModel().isAlertMail(), 20_000);
        assertFalse(mail.isChecked());
        // The server keeps these settings under the user's settings path, apart from the user
        // model.
        assertFalse(TestSupport.https("GET", "api/v3/user/" + auth.getUser() + "/settings/", null)
                .getJSONObject("model").getBoolean("alert_mail"));
    }

    /** Clicks the drawer row that shows text. */
    private static void clickDrawerItem(Activity activity, int text) {
        // The drawer list comes from the material drawer library's layout.
        RecyclerView list = (RecyclerView) activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // A RecyclerView creates its row views only after measure and layout; without these calls
        // getChildCount is 0. 1000×2000 gives room for the rows this class clicks.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by contained text, and the first matching row wins.
            if (TestSupport.shown(list.getChildAt(i)).contains(activity.getString(text))) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The failure lists all shown drawer text to make a missing row easy to spot.
        throw new AssertionError("no drawer item " + activity.getString(text) + " in " + TestSupport.shown(list));
    }

    @Test
    public void drawerSharesTheAppInvitesOpensFaqFeedbackAndAbout() throws Exception {
        TestSupport.signUp("Anna Drawer");
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        // Drops activities started during setup, so each following getNextStartedActivity belongs
        // to a drawer click.
        shadowOf(picker).clearNextStartedActivities();
        clickDrawerItem(picker, R.string.actionbar_title_submenu_faq);
        // The FAQ screen may start after the click returns, so it is awaited; the feedback screen
        // below is read right away.
        await(() -> shadowOf(picker).peekNextStartedActivity() != null, 20_000);
        Intent faq = shadowOf(picker).getNextStartedActivity();
        assertEquals(ZendeskFAQActivity.class.getName(), faq.getComponent().getClassName());
        Activity faqScreen = Robolectric.buildActivity(ZendeskFAQActivity.class, faq).setup().get();
        assertTrue(TestSupport.shown(faqScreen.getWindow().getDecorView()).contains(picker.getString(R.string.actionbar_title_submenu_faq)));
        clickDrawerItem(picker, R.string.actionbar_title_submenu_feedback);
        Intent feedback = shadowOf(picker).getNextStartedActivity();
        assertEquals(ZendeskFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        Activity feedbackScreen = Robolectric.buildActivity(ZendeskFeedbackActivity.class, feedback).setup().get();
        assertTrue(TestSupport.shown(feedbackScreen.getWindow().getDecorView()).contains(picker.getString(R.string.actionbar_title_submenu_feedback)));
        // The share row opens a submenu whose "other" entry starts a chooser; the share intent
        // sits inside it under EXTRA_INTENT.
        clickDrawerItem(picker, R.string.settings_share_some_love);
        clickDrawerItem(picker, R.string.invite_menu_other);
        Intent share = shadowOf(picker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picker.getString(R.string.prompt_recommendation_sms_content), share.getStringExtra(Intent.EXTRA_TEXT));
        clickDrawerItem(picker, R.string.invite_menu_facebook);
        // The invite row shows an alert titled with a fixed, untranslated string.
        assertEquals("App Invite", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDrawerItem(picker, R.string.actionbar_title_submenu_aboutus);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog is a support-library AlertDialog, which ShadowAlertDialog does not
        // track, so the generic ShadowDialog lookup is used.
        assertTrue(about instanceof android.support.v7.app.AlertDialog && about.isShowing());
    }

    @Test
    public void loggingScreenTurnsLoggingOnAndOffAndMailsTheLogFiles() throws Exception {
        TestSupport.signUp("Anna Log");
        Activity logging = Robolectric.buildActivity(LoggingSettingsActivity.class).setup().get();
        CompoundButton enable = (CompoundButton) logging.findViewById(R.id.logging_settings_enable);
        View send = logging.findViewById(R.id.logging_settings_send);
        // Sending stays disabled until logging is switched on, and is disabled again when it is
        // switched off.
        assertFalse(send.isEnabled());
        enable.setChecked(true);
        assertTrue(send.isEnabled());
        // The account refresh runs before sending; the subject below expects the signed-up name.
        refreshAccount();
        send.performClick();
        // The mail intent is wrapped in a chooser, so the inner one is unwrapped.
        Intent mail = shadowOf(logging).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Logfiles for Anna Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri archive = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached archive must exist and be non-empty.
        assertTrue(new File(archive.getPath()).length() > 0);
        enable.setChecked(false);
        assertFalse(send.isEnabled());
        // The default passed is true, so false can only come from the stored value.
        assertFalse(FamilonetPreferences.getBoolValue(logging, "prefs_key_use_logging", true));
    }

    @Test
    public void debugScreenStoresTheHeartbeatIntervalAndRefusesText() {
        // No sign-up is needed; this screen only touches local preferences.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText interval = (EditText) debug.findViewById(R.id.edt_heartbeat_interval);
        interval.setText("30");
        debug.findViewById(R.id.btn_save_heartbeat_interval).performClick();
        // The input is in seconds and stored in milliseconds: 30 × 1000 = 30000.
        assertEquals(30000L, FamilonetPreferences.getLongValue(debug, "prefs_key_heartbeat_interval", 0));
        idle();
        interval.setText("soon");
        debug.findViewById(R.id.btn_save_heartbeat_interval).performClick();
        // Non-numeric input is refused with a toast, and the earlier 30000 stays stored.
        assertEquals("Ungültige Eingabe", ShadowToast.getTextOfLatestToast());
        assertEquals(30000L, FamilonetPreferences.getLongValue(debug, "prefs_key_heartbeat_interval", 0));
    }
}
