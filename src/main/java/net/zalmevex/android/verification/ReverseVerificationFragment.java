/*
 * Runs reverse verification for a phone number with a VerifyModel taken from the arguments.
 * onViewCreated sets the title and starts the countdown, and onActivityCreated injects
 * dependencies and starts authRepository.verifyReverse, keeping the returned Subscription only
 * through a WeakReference. Success cancels the countdown, saves credentials, logs analytics and
 * routes to login or picture picking. If the countdown reaches zero first, the request is
 * cancelled, the network view is marked failed, and the flow moves to forward verification. Retry
 * resets the network view to NOT_STARTED and starts both the request and the countdown again, and
 * onResume re-routes based on the network view's status.
 */
package net.zalmevex.android.verification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.Navigator;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.NetworkActionView;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.tracking.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

import timber.log.Timber;

public class ReverseVerificationFragment extends VerificationFragment {

    public static final String TAG = ReverseVerificationFragment.class.getSimpleName();

    @BindView(R.id.intro_rv_title)
    TextView title;
    @BindView(R.id.intro_networkaction)
    NetworkActionView processViewVerification;
    @BindView(R.id.progress)
    ProgressBar processViewAccountRefresh;

    /**
     * Held weakly, so this reference alone does not keep the subscription reachable; unsubscribe()
     * does nothing once it has been collected.
     */
    WeakReference<Subscription> subscriptionRef;

    private AuthenticationModel authenticationModel;
    private String phoneNumber;
    private VerifyModel verifyModel;
    private Unbinder unbinder;


    public static ReverseVerificationFragment newInstance(final String phoneNumber, final VerifyModel verifyModel) {
        final ReverseVerificationFragment fragment = new ReverseVerificationFragment();

        final Bundle args = new Bundle();
        args.putString("KEY_PHONE_NUMBER", phoneNumber);
        // VerifyModel goes into the bundle as a Parcelable and is read back in onCreate.
        args.putParcelable("KEY_VERIFY_MODEL", verifyModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getArguments().getString("KEY_PHONE_NUMBER");
        verifyModel = getArguments().getParcelable("KEY_VERIFY_MODEL");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
        setActionBarTitle(R.string.wait);

        // The view is already bound here, since onActivityCreated follows onCreateView and
        // onViewCreated.
        subscriptionRef = new WeakReference<>(startVerification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
    }

    private Subscription startVerification() {
        // A fresh network view (NOT_STARTED) plays its animation. Any other status, or a null
        // view, hides back and countdown and shows the account-refresh spinner instead.
        if (processViewVerification != null && processViewVerification.getStatus() == NetworkActionView.Status.NOT_STARTED) {
            processViewVerification.startAnimation();
        } else {
            backButton.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            processViewAccountRefresh.setVisibility(View.VISIBLE);
        }

        // After a failed attempt the retry button is visible; it is swapped back for an enabled
        // back button.
        if (retryButton.getVisibility() == View.VISIBLE) {
            retryButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setEnabled(true);
        }

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(FamilonetApplication.from(getActivity()));
        // Uses the first lvn, or an empty string when the array is null or empty.
        String lvn = verifyModel.getLvns() != null && verifyModel.getLvns().length > 0 ? verifyModel.getLvns()[0] : "";
        try {
            JSONObject properties = new JSONObject();
            properties.putOpt("Provider", verifyModel.getProvider());
            properties.put("Type", "reverse");
            properties.put("Phone", phoneNumber);
            properties.put("Lvn", lvn);
            properties.put("Expiry", verifyModel.getExpiry());
            properties.put("Wait", verifyModel.getWait());
            tracker.track("Verification started", properties);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }

        return authRepository.verifyReverse(verifyModel, phoneNumber,

                response -> {
                    // The countdown is cancelled in either mode, so a late timeout cannot send
                    // the user to forward verification after success.
                    hideProgress();
                    countDownTimer.cancel();

                    // Marks the network view done even when hideProgress took the spinner branch.
                    processViewVerification.showDone();
                    saveCredentials(response);

                    AuthenticationModel model = response.body();
                    AnalyticsTracker finishedTracker = AnalyticsTracker.getInstance(FamilonetApplication.from(getActivity()));
                    try {
                        JSONObject properties = new JSONObject();
                        properties.putOpt("Provider", model.getProvider());
                        properties.put("Type", "reverse");
                        properties.put("Phone", phoneNumber);
                        properties.put("Account exists", model.accountExists());
                        finishedTracker.track("Verification finished", properties);
                    } catch (JSONException e) {
                        Timber.w(e, e.getMessage());
                    }

                    // Kept so onResume can route to picture picking after a pause.
                    authenticationModel = response.body();
                    if (authenticationModel.accountExists()) {
                        logIn(FamilonetApplication.from(getActivity()), authenticationModel);
                    } else {
                        Navigator.showPickPictureFragment(authenticationModel, (BaseActivity) getActivity());
                    }
                }, () -> {
                    // The error is shown after the progress indicator has been cleared.
                    hideProgress();
                    showError(getActivity().getString(R.string.error_no_internet));
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Routing on resume: FAILED goes to forward verification, and DONE with a new account goes
        // to picture picking.
        if (processViewVerification.getStatus().equals(NetworkActionView.Status.FAILED)) {
            Navigator.showForwardVerification(phoneNumber, (BaseActivity) getActivity());
        } else if (processViewVerification.getStatus().equals(NetworkActionView.Status.DONE)
                && authenticationModel != null && !authenticationModel.accountExists()) {
            Navigator.showPickPictureFragment(authenticationModel, (BaseActivity) getActivity());
        } else {
            try {
                // DONE with a non-empty auth token goes to the group picker; getAuthToken can
                // throw NotSet, which is only logged.
                if (processViewVerification.getStatus().equals(NetworkActionView.Status.DONE)
                        && !TextUtils.isEmpty(FamilonetApplication.from(getActivity()).familonet.getAuthToken())) {
                    Navigator.showGroupPicker((BaseActivity) getActivity());
                }
            } catch (FamilonetException.NotSet notSet) {
                Timber.w(notSet, notSet.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reverse_verification, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText(getResources().getString(R.string.verify_phone_validating, phoneNumber));
        // The countdown starts here, before onActivityCreated starts the request.
        startCountDown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unsubscribe also runs in onDestroy; the isUnsubscribed check makes the second call do
        // nothing.
        unsubscribe();
        unbinder.unbind();
    }

    private void hideProgress() {
        // While the animation is RUNNING it is completed and the countdown cancelled; otherwise
        // only the spinner is hidden.
        if (processViewVerification != null && processViewVerification.getStatus() == NetworkActionView.Status.RUNNING) {
            processViewVerification.showDone();
            countDownTimer.cancel();
        } else if (processViewAccountRefresh != null) {
            processViewAccountRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onRetryRequested() {
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
        backButton.setVisibility(View.GONE);
        // Marking the view FAILED also makes onResume route to forward verification.
        processViewVerification.showFailed();
    }

    @OnClick(R.id.intro_button_retry)
    public void onRetryClicked() {
        // Setting the status directly sends startVerification down the animation branch again.
        processViewVerification.status = NetworkActionView.Status.NOT_STARTED;
        subscriptionRef = new WeakReference<>(startVerification());
        startCountDown();
    }

    @Override
    protected final void resetCountDown() {
        super.resetCountDown();
        // The pending request is cancelled before navigating back to phone-number entry.
        unsubscribe();
        processViewVerification.startAnimation();
        processViewAccountRefresh.setVisibility(View.GONE);
        Navigator.showPhoneNumberFragment((BaseActivity) getActivity());
    }

    @Override
    protected final void updateCountDownView(long millisUntilFinished) {
        super.updateCountDownView(millisUntilFinished);
        // At zero the request is cancelled and marked failed before the switch to forward
        // verification with the same number.
        if (millisUntilFinished == 0) {
            unsubscribe();
            processViewVerification.showFailed();
            Navigator.showForwardVerification(phoneNumber, (BaseActivity) getActivity());
        }
    }

    private void unsubscribe() {
        // subscriptionRef is null until onActivityCreated runs, and get() returns null once the
        // subscription has been collected.
        if (subscriptionRef != null) {
            Subscription subscription = subscriptionRef.get();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
