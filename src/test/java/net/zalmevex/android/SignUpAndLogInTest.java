/*
 * Drives sign-up and log-in end to end: the intro opens verification, a phone number is submitted,
 * and the code the server sends is read back through TestSupport and typed in. The screen then
 * moves on to registration for a new number or to the circle list for a known one. In reverse
 * verification the device sends the SMS instead, and the test relays its text to the server's sms
 * endpoint. The other tests cover the dialogs for an invalid number or code and the system account
 * authenticator. Screens switch asynchronously, so the helpers poll with await rather than idling
 * once.
 */
package net.zalmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.authenticator.AccountAuthenticator;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.IntroductionActivity;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.verification.VerificationActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Intro, phone number, verification, log in, registration, account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    /**
     * Each test gets its own fresh program state from this rule.
     */
    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** The intro's phone row opens verification; a number is entered and submitted there. */
    private static Activity enterPhone(String phone) {
        // Forward verification, where the server sends the code.
        return enterPhone(phone, false);
    }

    private static Activity enterPhone(String phone, boolean reverse) {
        // A new intro is built on each call, so a second call in the same test gets a new
        // verification screen.
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        intro.findViewById(R.id.registration_phone).performClick();
        // The started intent is captured from the intro's shadow and used to build the
        // verification screen by hand.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        Activity verification = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        ((EditText) verification.findViewById(R.id.registration_phone)).setText(phone);
        ((CheckBox) verification.findViewById(R.id.chk_reverse_verification)).setChecked(reverse);
        // Reverse shows dots that loop for ever: their frames must not move the clock past the countdown.
        ShadowChoreographer.setPaused(reverse);
        verification.findViewById(R.id.registration_submit_data).performClick();
        TestSupport.await(() -> true, 500);
        return verification;
    }

    /** The code the server texted to phone, once the code field shows. */
    private static String awaitCode(Activity verification, String phone) throws Exception {
        // First the code field must appear (up to 10 000 ms), then the code must be retrievable
        // (up to 20 000 ms).
        TestSupport.await(() -> verification.findViewById(R.id.registration_code) != null, 10_000);
        TestSupport.await(() -> {
            try {
                return TestSupport.smsCode(phone) != null;
            } catch (Exception e) {
                // A checked exception cannot leave the lambda, so it is rethrown as an
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
        }, 20_000);
        // Read again after the wait, since the lambda only reports whether a code exists.
        return TestSupport.smsCode(phone);
    }

    /** The code from the SMS outbox, typed into the code field (auto-submits at 4 digits). */
    private static void typeCode(Activity verification, String phone) throws Exception {
        ((EditText) verification.findViewById(R.id.registration_code)).setText(awaitCode(verification, phone));
    }

    /** The intent of the circle list the verification screen opens. */
    private static Intent awaitGroupPicker(Activity verification) {
        // A one-element array lets the lambda store the found intent.
        Intent[] picker = new Intent[1];
        TestSupport.await(() -> {
            // Each poll drains every started intent and keeps a picker intent if one is among
            // them; other screens are ignored.
            for (Intent next; (next = shadowOf(verification).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(GroupPickerActivity.class.getName())) picker[0] = next;
            }
            return picker[0] != null;
        }, 40_000);
        return picker[0];
    }

    @Test
    public void newUserVerifiesAndRegistersToAnEmptyCircleList() throws Exception {
        // The device owner's profile (no photo), which the profile screen reads.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Returns an empty cursor with the requested columns, so the owner profile has no row
            // and no photo.
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        String phone = TestSupport.newPhone();
        Activity verification = enterPhone(phone);
        typeCode(verification, phone);
        // The name field appears only when the verified number has no account, meaning the
        // registration step has been reached.
        TestSupport.await(() -> verification.findViewById(R.id.register_name) != null, 20_000);
        ((EditText) verification.findViewById(R.id.register_name)).setText("Nora");
        // Registration is submitted through the send menu item, not a button.
        shadowOf(verification).clickMenuItem(R.id.send);
        awaitGroupPicker(verification);
        // The user id comes from the stored account and the name from the server's copy.
        assertEquals("Nora", TestSupport.https("GET", "api/v3/user/" + AccountUtils.getUserId(verification) + "/", null)
                .getJSONObject("model").getString("name"));
        // the sign-up is tracked: CompositeTracker hands it to the enabled analytics, Mixpanel first
        assertTrue(ShadowLog.getLogsForTag("MixpanelAPI").stream().anyMatch(l -> l.msg.startsWith("track Registered {")));
    }

    @Test
    public void newUserVerifiesInReverseAndReachesProfileSetup() throws Exception {
        // The SIM is marked ready before reverse verification, which sends an SMS from the device.
        shadowOf((TelephonyManager) TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        String phone = TestSupport.newPhone();
        Activity verification = enterPhone(phone, true);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits for the app's outgoing SMS, whose text is the token the server must receive.
        TestSupport.await(() -> sms.getLastSentTextMessageParams() != null, 20_000);
        // Relays that text to the server as if it came from the phone, completing the reverse
        // path.
        TestSupport.https("POST", "sms/", new JSONObject().put("from", phone)
                .put("text", sms.getLastSentTextMessageParams().getText()));
        // Reaching the name field shows the server accepted the relayed SMS.
        TestSupport.await(() -> verification.findViewById(R.id.register_name) != null, 40_000);
    }

    @Test
    public void existingUserVerifiesAndLogsInToTheirCircles() throws Exception {
        String phone = TestSupport.signUp("Ben").getPhone();
        // Creates a circle in the signed-up user's server session, so log-in has something to
        // show.
        TestSupport.https("POST", "api/v3/circleinit/", new JSONObject("{\"circle\":{\"title\":\"Ben's team\"}}"));
        // Wipes local data, so the app has no account and must log in through verification.
        TestSupport.app().clearAllData();
        Activity verification = enterPhone(phone);
        typeCode(verification, phone);
        Intent next = awaitGroupPicker(verification);
        assertTrue(AccountUtils.hasAccount(verification));
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class, next).setup().get();
        TestSupport.await(() -> {
            // Runs pending services on each poll until the circle's title is shown in the picker.
            TestSupport.runServices();
            return TestSupport.shown(picker.getWindow().getDecorView()).contains("Ben's team");
        }, 20_000);
    }

    @Test
    public void invalidPhoneNumberOrWrongCodeShowsItsDialog() throws Exception {
        // Two digits are refused as a phone number before any code is sent.
        Activity verification = enterPhone("12");
        assertTrue(dialogText().contains(verification.getString(R.string.member_model_error_phone_invalid)));
        String phone = TestSupport.newPhone();
        Activity forward = enterPhone(phone);
        // One more than the real code, kept to four digits: 0427 gives "0428", and 9999 gives
        // 10000 % 10000 = 0, or "0000", so it always differs.
        String wrong = String.format("%04d", (Integer.parseInt(awaitCode(forward, phone)) + 1) % 10_000);
        EditText code = forward.findViewById(R.id.registration_code);
        // Three digits first, then the fourth, so the auto-submit at four digits fires once with
        // the full wrong code.
        code.setText(wrong.substring(0, 3));
        code.append(wrong.substring(3));
        TestSupport.await(() -> dialogText().contains(forward.getString(R.string.verify_phone_code_invalid)), 20_000);
    }

    private static String dialogText() {
        // An empty string when no dialog exists, so the contains check stays false while polling.
        return ShadowDialog.getLatestDialog() == null ? ""
                : TestSupport.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void systemAddAccountOpensVerificationAndTheTokenIsTheStoredCredential() throws Exception {
        AccountAuthenticator authenticator = new AccountAuthenticator(TestSupport.app());
        // Only the account type is given; the result holds an intent instead of creating an
        // account.
        Bundle result = authenticator.addAccount(null, "net.zalmevex.android.beta", null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());
        AuthenticationModel auth = TestSupport.signUp("Eva");
        // Sign-up has stored exactly the account of this type read here, at index 0.
        Account account = AccountManager.get(TestSupport.app()).getAccountsByType("net.zalmevex.android.beta")[0];
        // The token returned for the auth token type must equal the encoded AuthenticationModel,
        // that is, the stored credential.
        assertEquals(auth.encode().toString(), authenticator.getAuthToken(null, account, "net.zalmevex.android", null)
                .getString(AccountManager.KEY_AUTHTOKEN));
    }
}
