/*
 * Runs forward phone verification: a code is requested for the number, the user types the
 * four-digit code or an incoming SMS fills it in, and the code is submitted for checking. onCreate
 * reads the number and, when the SIM is ready, registers an SMS receiver whose callback is posted
 * to the UI thread. onActivityCreated calls requestCode; its success response picks an SMS or call
 * subtitle, starts the base countdown and logs analytics. A fourth character or the Go key calls
 * submitCode, which disables input until the response leads to login, picture picking or an error
 * state. When the countdown reaches zero, verifyModel.isRetry() decides between offering retry and
 * showing a cancel button.
 */
package net.zalmevex.android.verification;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.Navigator;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.receiver.SmsReceiver;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.util.SimReadiness;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ForwardVerificationFragment extends VerificationFragment {

    public static final String TAG = ForwardVerificationFragment.class.getSimpleName();

    @BindView(R.id.intro_fv_title)
    TextView title;
    @BindView(R.id.progress)
    ProgressBar processView;
    @BindView(R.id.registration_code)
    EditText codeView;

    /**
     * One filter shared by every instance, matching the incoming-SMS broadcast action.
     */
    private static final IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Non-null only while registered; resetCountDown nulls it after unregistering, and the null
     * checks there and in onDestroy stop a second unregister.
     */
    private SmsReceiver smsReceiver;

    private Unbinder unbinder;
    /**
     * Holds the requestVerification subscriptions so onDestroy can drop them in one clear().
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set only after a successful code check, so onResume can repeat the forward navigation when
     * the fragment comes back.
     */
    private AuthenticationModel authenticationModel;
    private String phoneNumber;
    /**
     * Starts as an empty model so updateCountDownView can read isRetry() before
     * requestVerification answers; the response body replaces it.
     */
    private VerifyModel verifyModel;


    /**
     * The number travels in the arguments bundle because onCreate reads it from there, and the
     * framework keeps arguments when it re-creates the fragment.
     */
    public static ForwardVerificationFragment newInstance(final String phoneNumber) {
        final ForwardVerificationFragment fragment = new ForwardVerificationFragment();

        final Bundle args = new Bundle();
        args.putString("KEY_PHONE_NUMBER", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on creation through newInstance; a fragment built with the plain constructor has
        // no arguments.
        phoneNumber = getArguments().getString("KEY_PHONE_NUMBER");
        verifyModel = new VerifyModel();

        SimReadiness simReadiness = SimReadiness.getInstance(FamilonetApplication.from(getContext()));
        // Without a ready SIM no receiver is registered and smsReceiver stays null, which every
        // later use checks for.
        if (simReadiness.simReady) {
            smsReceiver = new SmsReceiver() {
                @Override
                public void onCodeReceived(final String smsCode) {
                    // The received code is handed to ForwardRunnable together with this fragment
                    // and posted with runOnUiThread, so it runs on the UI thread.
                    getActivity().runOnUiThread(ForwardRunnable.create(ForwardVerificationFragment.this, smsCode));
                }
            };
            getActivity().registerReceiver(smsReceiver, smsFilter);
        }
    }

    /**
     * Only fills in the received code if the user hasn't typed anything yet.
     */
    final void fillInCode(String smsCode) {
        // setText fires afterTextChanged, so a four-character code such as "1234" arriving in an
        // empty field is submitted at once.
        if (codeView.getText().length() == 0) {
            codeView.setText(smsCode);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(R.string.verify_phone_title);
        // onActivityCreated follows onCreateView, so the bound views that requestCode touches
        // already exist.
        requestCode();
    }

    private void requestCode() {
        // Each request resets the buttons: retry is hidden, and back is shown and enabled.
        retryButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);

        // Passing true shows the spinner but leaves the back button visible, unlike a code
        // submission.
        setProcessing(true);

        // The subscription goes into subscriptions so onDestroy can cancel a pending request.
        subscriptions.add(authRepository.requestVerification(phoneNumber,
                response -> {
                    verifyModel = response.body();

                    int messageResId = R.string.verify_phone_subtitle_sms;
                    // TextUtils.equals is null-safe; any delivery other than "phone_call", null
                    // included, keeps the SMS subtitle.
                    if (TextUtils.equals(verifyModel.getDelivery(), "phone_call")) {
                        messageResId = R.string.verify_phone_subtitle_call;
                    }

                    title.setText(getResources().getString(messageResId, phoneNumber));
                    startCountDown();

                    AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity());
                    try {
                        JSONObject properties = new JSONObject();
                        // putOpt skips a null provider instead of failing.
                        properties.putOpt("Provider", verifyModel.getProvider());
                        properties.put("Type", "forward");
                        properties.put("Phone", phoneNumber);
                        properties.put("Expiry", verifyModel.getExpiry());
                        properties.put("Wait", verifyModel.getWait());
                        properties.put("Retry", verifyModel.isRetry());
                        properties.put("Delivery", verifyModel.getDelivery());
                        tracker.track("Verification started", properties);
                    } catch (JSONException e) {
                        Timber.w(e, e.getMessage());
                    }

                    showCountDown();

                }, this::showCountDown)
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is logged, so subscriptions.clear() still runs.
        try {
            if (smsReceiver != null) {
                getActivity().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }
        subscriptions.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forward_verification, container, false);
        unbinder = ButterKnife.bind(this, view);
        codeView.requestFocus();
        // Until the response says a call will be made, the subtitle assumes SMS delivery.
        title.setText(getResources().getString(R.string.verify_phone_subtitle_sms, phoneNumber));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Shows the spinner and hides the countdown; true (requestCode) leaves the back button alone,
     * and false (submitCode) hides it.
     */
    private void setProcessing(boolean isVerificationRequest) {
        processView.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        if (!isVerificationRequest) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses the spinner part of setProcessing only; button visibility is left as it is.
     */
    private void showCountDown() {
        processView.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onRetryRequested() {
        // The null check covers a call after the views have been unbound; the countdown is
        // restored only if the spinner is showing.
        if (processView != null && processView.getVisibility() == View.VISIBLE) {
            showCountDown();
        }
        codeView.setEnabled(true);
        codeView.setError(null);

        // Retry is offered only once the countdown has finished; otherwise the buttons are left
        // untouched.
        if (!isCountingDown()) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Relabels back as cancel and hides retry, leaving the user only a way out.
     */
    private void showCancelButton() {
        backButton.setText(R.string.verification_btn_cancel);
        backButton.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);
        retryButton.setVisibility(View.GONE);
    }

    @OnClick(R.id.intro_button_retry)
    public void onRetryClicked() {
        // A new timer is created before requestCode starts it on success. Clearing the field fires
        // afterTextChanged at length 0, which submits nothing.
        createCountDownTimer();
        codeView.setText("");
        requestCode();
    }

    @OnTextChanged(R.id.registration_code)
    void onTextChanged() {
        codeView.setError(null);
    }

    @OnTextChanged(value = R.id.registration_code, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        // Submits exactly at length 4. Typing the fourth digit of "1234" submits once; a fifth
        // character (length 5) does not submit again.
        if (s.length() == 4) {
            submitCode(s.toString());
        }
    }

    @Override
    protected final void resetCountDown() {
        // After the base reset, the SMS receiver is dropped before navigating back to phone-number
        // entry.
        super.resetCountDown();
        showCountDown();
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        Navigator.showPhoneNumberFragment((BaseActivity) getActivity());
    }

    @OnEditorAction(R.id.registration_code)
    public boolean onEditorAction(int actionId) {
        boolean handled = false;
        // Other editor actions return false so the IME's default handling proceeds. Go is always
        // consumed: "123" only sets an error, and "1234" submits.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String enteredCode = codeView.getText().toString();

            if (enteredCode.length() == 4) {
                submitCode(enteredCode);
            } else {
                codeView.setError(getContext().getString(R.string.verify_phone_code_invalid));
            }
            handled = true;
        }
        return handled;
    }

    private void submitCode(String code) {
        // false hides the back button while the code is checked.
        setProcessing(false);
        authRepository.verifyCode(phoneNumber, code,
                response -> {
                    // A null body, or a failure that is neither an invalid code nor an invalid
                    // phone number, returns the UI to the countdown with the field and back enabled.
                    if (response.body() != null && response.body().isResponseSuccess()) {
                        // Credentials are saved before analytics and navigation.
                        saveCredentials(response);

                        AuthenticationModel model = response.body();
                        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity());
                        try {
                            JSONObject properties = new JSONObject();
                            properties.putOpt("Provider", model.getProvider());
                            properties.put("Type", "forward");
                            properties.put("Phone", phoneNumber);
                            properties.put("Account exists", model.accountExists());
                            tracker.track("Verification finished", properties);
                        } catch (JSONException e) {
                            Timber.w(e, e.getMessage());
                        }

                        authenticationModel = response.body();
                        // An existing account is logged in; a new one continues to the picture
                        // picker with the same model.
                        if (authenticationModel.accountExists()) {
                            logIn(FamilonetApplication.from(getActivity()), authenticationModel);
                        } else {
                            Navigator.showPickPictureFragment(authenticationModel, (BaseActivity) getActivity());
                        }

                    } else if (response.body() != null && !response.body().isResponseSuccess() && response.body().isCodeInvalid()) {
                        // A wrong code clears the field and leaves only the cancel button.
                        showCountDown();
                        showError(getActivity().getString(R.string.verify_phone_code_invalid));
                        codeView.setText("");
                        showCancelButton();
                    } else if (response.body() != null && !response.body().isResponseSuccess() && response.body().isPhoneNumberInvalid()) {
                        showCountDown();
                        showError(getActivity().getString(R.string.member_model_error_phone_invalid));
                    } else {
                        showCountDown();
                        codeView.setEnabled(true);
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setEnabled(true);
                    }
                }, () -> {
                    showCountDown();
                    showError(getActivity().getString(R.string.error_no_internet));
                });

        // Input and back stay disabled while the check is pending; the fallback branch re-enables
        // them, and onRetryRequested re-enables the field.
        codeView.setEnabled(false);
        backButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful check, resuming routes again: an existing account goes to the group
        // picker instead of calling logIn a second time.
        if (authenticationModel != null) {
            if (authenticationModel.accountExists()) {
                Navigator.showGroupPicker((BaseActivity) getActivity());
            } else {
                Navigator.showPickPictureFragment(authenticationModel, (BaseActivity) getActivity());
            }
        }
    }

    @Override
    protected final void updateCountDownView(long millisUntilFinished) {
        super.updateCountDownView(millisUntilFinished);
        // Only the final tick at zero acts: isRetry() picks between the retry state and the cancel
        // button.
        if (millisUntilFinished == 0) {
            if (verifyModel.isRetry()) {
                onRetryRequested();
            } else {
                showCancelButton();
            }
        }
    }
}
