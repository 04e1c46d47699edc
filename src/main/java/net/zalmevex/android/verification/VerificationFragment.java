/*
 * Base screen for code verification. It runs a two-minute countdown and turns a successful
 * authentication into a local account. Timer callbacks mirror the time left into remainingTime,
 * which is saved with the instance state; isCountingDown reads it to decide whether leaving needs
 * confirmation. Subclasses supply onRetryRequested, which the error dialog's button calls.
 * createCountDownTimer must run before startCountDown.
 */
package net.zalmevex.android.verification;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.Navigator;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.fence.AuthenticationService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.util.Preconditions;

import org.json.JSONException;

import retrofit2.Response;

public abstract class VerificationFragment extends BaseTrackedFragment {

    /**
     * Two minutes, that is 120000 ms. remainingTime also holds this value while a timer is built
     * but not yet ticking.
     */
    public static final long COUNTDOWN_DURATION = TimeUnit.MINUTES.toMillis(2);

    @Inject
    SettingsRepository accountRepository;

    //views
    @BindView(R.id.intro_button_back)
    Button backButton;
    @BindView(R.id.intro_button_retry)
    Button retryButton;
    @BindView(R.id.intro_countdown)
    TextView countDownView;

    /**
     * Holds COUNTDOWN_DURATION before the first tick, the last tick's value while the timer runs,
     * and 0 after it finishes.
     */
    private long remainingTime;
    CountDownTimer countDownTimer;

    @Inject
    AuthenticationService authRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            remainingTime = savedInstanceState.getLong("remainingTime");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);

        // This overwrites the value restored in onCreate, and createCountDownTimer sets it again
        // anyway.
        remainingTime = COUNTDOWN_DURATION;
        createCountDownTimer();
    }

    protected final void createCountDownTimer() {
        remainingTime = COUNTDOWN_DURATION;
        // Ticks every second. Nothing starts the timer here, so startCountDown must be called on
        // the fresh timer.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public final void onTick(long millisUntilFinished) {
                updateCountDownView(millisUntilFinished);
                remainingTime = millisUntilFinished;
            }

            @Override
            public final void onFinish() {
                remainingTime = 0;
                updateCountDownView(0);
            }
        };
    }

    protected final void startCountDown() {
        updateCountDownView(COUNTDOWN_DURATION);
        countDownTimer.start();
    }

    public final boolean isCountingDown() {
        // Example: 90000 ms left counts as counting down; 120000 (not started or just reset) and 0
        // (finished) do not.
        return remainingTime != 0 && remainingTime < COUNTDOWN_DURATION;
    }

    protected void updateCountDownView(long millis) {
        // Ticks can arrive after the fragment is detached; updates are skipped then, since
        // getString needs an attached fragment.
        if (isAdded()) {
            // Milliseconds are truncated to whole seconds, so 89500 ms becomes 89 s and shows as
            // 01:29.
            String time = DateUtils.formatElapsedTime(TimeUnit.SECONDS.convert(millis, TimeUnit.MILLISECONDS));
            countDownView.setText(getString(R.string.verify_countdown, time));
        }
    }

    @OnClick(R.id.intro_button_back)
    public void onBackClicked() {
        // Only an active countdown asks for confirmation; otherwise the timer is reset directly.
        if (isCountingDown()) {
            DialogHelper.showConfirmDialog(getActivity(),
                    R.string.dialog_attention_title,
                    R.string.verify_phone_cancel_dialog_msg,
                    android.R.string.yes,
                    android.R.string.no,
                    BackDialogListener.create(this),
                    DismissListener.getInstance());
        } else {
            resetCountDown();
        }
    }

    protected void resetCountDown() {
        // Cancelling and rebuilding leaves remainingTime at the full duration, so isCountingDown
        // stays false until the new timer starts.
        countDownTimer.cancel();
        createCountDownTimer();
    }

    public abstract void onRetryRequested();

    public final void showError(String msg) {
        DialogHelper.showMessageDialog(getActivity(),
                R.string.error_title,
                msg,
                RetryClickListener.create(this));
    }

    public final void logIn(FamilonetApplication application, AuthenticationModel authModel) {
        ValueCallback<Throwable> failureCallback = AuthFailureCallback.getInstance();
        // The settings update runs first, and the account is created only in its success callback.
        // The same failure callback serves both the update and the JSON error below.
        accountRepository.updateSettings(authModel.getUser(), authModel.getAuthId(), false,
                () -> {
                    final DataStore dataStore = DataStore.from(application);
                    final UserModel user = dataStore.getModel(authModel.getUser(), UserModel.class);
                    Preconditions.nonNull(user, "User must not be null when creating account");
                    try {
                        // The stored account data is the encoded authentication model. If encoding
                        // throws JSONException, nothing is stored, tracked or opened.
                        application.addAccount(user.getName(), authModel.getUser(), authModel.encode().toString());
                        dataStore.storeModel(user);
                        AnalyticsTracker.getInstance(application).trackEventWithGroups("Logged in", user.getCircles());
                        Navigator.showGroupPicker((BaseActivity) getActivity());
                    } catch (JSONException e) {
                        failureCallback.accept(e);
                    }
                },
                failureCallback);
    }

    protected final void saveCredentials(Response<AuthenticationModel> response) {
        // Callers must pass a response that has a body, because getUser and getAuthId are read
        // from it directly.
        FamilonetApplication.from(getActivity()).familonet.setCredentials(response.body().getUser(), response.body().getAuthId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the text from the stored time, since the view may be new after recreation.
        if (isCountingDown()) {
            updateCountDownView(remainingTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("remainingTime", remainingTime);
    }
}
