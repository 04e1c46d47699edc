package net.zalmevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalmevex.android.fence.AuthenticationService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.util.common.LanguageUtils;
import net.zalmevex.android.verification.ForwardVerificationFragment;
import net.zalmevex.android.verification.VerificationFragment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Shared by the tests: the server stand-in (once per JVM, or the one another test JVM already
 * runs on port 8443), fresh phone numbers, the server's SMS outbox, waiting while the main looper
 * idles, and users signed up / in through the app's own API classes.
 */
public final class TestSupport {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;

    private TestSupport() {
    }

    /** Starts the server stand-in unless this JVM (or another one on the port) already runs it. */
    public static synchronized void startServer() {
        if (started) return;
        try {
            new server.StandInServer().start(8443);
            started = true;
        } catch (BindException e) {
            // Another test JVM serves on the port: the same stand-in, fresh users keep tests apart.
            // Not marked started, so the next test takes the port over once that JVM has ended.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the app's singletons, which keep the Application (and its accounts and database) of
     * the test that made them: FreshProgram calls it after each test, so the next test's app makes its own.
     */
    public static void resetSingletons() {
        for (String name : new String[]{"persistance.DataStore", "persistance.DataStore$DbHelper", "tracking.AnalyticsTracker",
                "persistance.imagecache.ImageUtil", "geo.LocationUtils", "util.SimReadiness", "android.support.v4.content.LocalBroadcastManager"}) {
            try {
                Class<?> c = Class.forName(name.startsWith("android.") ? name : "net.zalmevex.android." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Each test's program: the server stand-in before it, the app's singletons forgotten after it. */
    public static final class FreshProgram extends ExternalResource {
        @Override
        protected void before() {
            startServer();
        }

        @Override
        protected void after() {
            resetSingletons();
        }
    }

    /** Android creates the bound live-location service: here the real one is handed to the binding. */
    public static WebSocketService bindWebSocket() {
        WebSocketService socket = Robolectric.buildService(WebSocketService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WebSocketService.class), socket.onBind(null));
        return socket;
    }

    /** A German mobile number no test has used. */
    public static String newPhone() {
        return String.format(Locale.ROOT, "+491512%07d", RANDOM.nextInt(10_000_000));
    }

    public static FamilonetApplication app() {
        return (FamilonetApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper until condition holds, while background threads do their work; the
     * looper's clock moves on with the real one, so delayed posts (frames, timers) run too.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the IntentServices the app has started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Class<?> c = Class.forName(i.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(c)) {
                    Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start a service of type, then runs it as Android would; other starts are dropped. */
    public static <T extends Service> T startedService(Class<T> type) {
        Intent[] asked = new Intent[1];
        await(() -> {
            for (Intent i; asked[0] == null && (i = shadowOf(app()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) asked[0] = i;
            }
            return asked[0] != null;
        }, 10_000);
        return Robolectric.buildService(type, asked[0]).create().startCommand(0, 1).get();
    }

    /** Puts the device at Berlin, as its GPS reports it. */
    public static void locate() {
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setAccuracy(8);
        here.setTime(System.currentTimeMillis());
        gps.simulateLocation(here);
    }

    /** A call to the stand-in's https://localhost:8443/path, with the stored session token. */
    public static JSONObject https(String method, String path, JSONObject body) throws Exception {
        return httpsAs(FamilonetPreferences.getAuthToken(app()), method, path, body);
    }

    /** The same call in the session of token (another user's phone). */
    public static JSONObject httpsAs(String token, String method, String path, JSONObject body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:8443/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Client-ID " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The four-digit code of the newest text the server sent to phone, or null. */
    public static String smsCode(String phone) throws Exception {
        JSONArray outbox = https("GET", "sms/", null).getJSONArray("outbox");
        for (int i = outbox.length() - 1; i >= 0; i--) {
            JSONObject sms = outbox.getJSONObject(i);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b(\\d{4})\\b").matcher(sms.getString("text"));
            if (phone.equals(sms.getString("to")) && m.find()) return m.group(1);
        }
        return null;
    }

    /** The texts of the visible views under view, "|"-joined. */
    public static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The graph's instance of type, as VerificationFragment gets it injected. */
    static <T> T injected(Class<T> type) throws Exception {
        VerificationFragment fragment = new ForwardVerificationFragment();
        app().sessionManager.inject(fragment);
        for (Field f : VerificationFragment.class.getDeclaredFields()) {
            if (f.getType() == type) {
                f.setAccessible(true);
                return type.cast(f.get(fragment));
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** Forward verification of phone with the code from the SMS outbox. */
    public static AuthenticationModel verify(String phone) throws Exception {
        startServer();
        AuthenticationService auth = injected(AuthenticationService.class);
        AtomicReference<Object> result = new AtomicReference<>();
        auth.requestVerification(phone, result::set, () -> result.set("verify failed"));
        await(() -> result.get() != null, 20_000);
        String code = smsCode(phone);
        result.set(null);
        auth.verifyCode(phone, code, r -> result.set(r.body()), () -> result.set("authenticate failed"));
        await(() -> result.get() != null, 20_000);
        if (!(result.get() instanceof AuthenticationModel)) throw new AssertionError(result.get());
        return (AuthenticationModel) result.get();
    }

    /** A new user with a fresh phone, registered as SetupProfileFragment does, then logged in. */
    public static AuthenticationModel signUp(String name) throws Exception {
        AuthenticationModel auth = verify(newPhone());
        UserModel user = new UserModel(auth.getPhone(), null, name, false);
        user.setTracking(new HashMap<String, String>());
        SettingsModel settings = new SettingsModel(null, LanguageUtils.getNormalizedLanguage(),
                Locale.getDefault().getCountry(), true, true, TimeZone.getDefault().getID(),
                "android", FamilonetApplication.getSdkVersion(), "335");
        auth.setUser(app().familonet.registerAccount(auth.getAuthId(), app().getAndroidId(), user, settings).getId());
        logIn(auth);
        return auth;
    }

    /** Verifies the existing user's phone and logs in. */
    public static AuthenticationModel signIn(String phone) throws Exception {
        AuthenticationModel auth = verify(phone);
        logIn(auth);
        return auth;
    }

    /** As VerificationFragment.logIn: session, settings and user, then the stored account. */
    public static void logIn(AuthenticationModel auth) throws Exception {
        // The phone holds one account: as GroupPickerActivity does before the intro, the user signed
        // in before leaves it with all stored data, or the login keeps that user and its stale models.
        app().clearAllData();
        AtomicReference<Object> result = new AtomicReference<>();
        injected(SettingsRepository.class).updateSettings(auth.getUser(), auth.getAuthId(), false,
                () -> result.set("ok"), result::set);
        await(() -> result.get() != null, 20_000);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        DataStore dataStore = DataStore.from(app());
        UserModel user = dataStore.getModel(auth.getUser(), UserModel.class);
        app().addAccount(user.getName(), auth.getUser(), auth.encode().toString());
        dataStore.storeModel(user);
    }

    /**
     * Two users in one circle: the other ([2], session token [3]) made circle [0] and invited the
     * app's user [1], who joined and is signed in on the app.
     */
    public static String[] circleOfTwo() throws Exception {
        AuthenticationModel me = signUp("Mia");
        String myToken = FamilonetPreferences.getAuthToken(app());
        AuthenticationModel other = signUp("Otto");
        String otherToken = FamilonetPreferences.getAuthToken(app());
        String circle = https("POST", "api/v3/circleinit/", new JSONObject().put("circle", new JSONObject().put("title", "Home"))
                .put("invitations", new JSONArray().put(new JSONObject().put("phone", new JSONArray().put(me.getPhone())))))
                .getJSONObject("circle").getJSONObject("model").getString("_id");
        httpsAs(myToken, "PUT", "api/v3/joincircle/?circle=" + circle + "&user=" + me.getUser(), null);
        signIn(me.getPhone());
        return new String[]{circle, me.getUser(), other.getUser(), otherToken};
    }
}
