/*
 * Screen where the user enters a phone number to start verification. onCreateView prefills the
 * number and the country from the SIM when it is ready, or otherwise from a default region, and a
 * separate picker activity can replace that region through onActivityResult. A submit can come
 * from the button, the keyboard action or the small-device menu. It normalizes the number, parses
 * it against the chosen region and accepts it only as a mobile type. It then goes straight to
 * forward verification, or, when reverse is checked and the SIM is ready, first asks the
 * authentication service and navigates by its answer. The activity's canGoBack flag is lowered
 * when a submit starts and raised again on the error paths.
 */
package net.zalmevex.android.verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.Navigator;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.AuthenticationService;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.intro.CountryPickerActivity;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.util.SimReadiness;
import net.zalmevex.android.util.common.NetworkUtils;

public class EnterPhoneNumberFragment extends BaseTrackedFragment {

    public static final String TAG = EnterPhoneNumberFragment.class.getSimpleName();
    @BindView(R.id.country_title) TextView countryTitle;
    @BindView(R.id.phone_number_prefix) TextView phoneCountryCode;
    @BindView(R.id.registration_phone) EditText phoneNumberView;
    @BindView(R.id.registration_submit_data) Button submitButton;
    @BindView(R.id.phone_number_message) TextView message;
    /**
     * Injected in onCreate through the session manager and used just for the reverse-verification
     * request.
     */
    @Inject AuthenticationService verificationApi;
    @BindView(R.id.chk_reverse_verification) CheckBox checkBoxReverseVerification;
    /**
     * Its isBeta result decides whether the reverse-verification checkbox is visible at all.
     */
    @Inject AppConfig reverseVerificationConfig;
    /**
     * The hosting activity, cast in onCreate; submit and the error paths toggle its canGoBack
     * flag.
     */
    private VerificationActivity verificationActivity;
    private InputMethodManager iMManager;
    /**
     * The region the entered number is parsed against; set in onCreateView, replaced by the picker
     * result, and submit does nothing while it is null.
     */
    private PhoneNumberRegionModel regionModel;
    private Unbinder unbinder;
    /**
     * The dialog last shown by submit; it stays assigned after being dismissed.
     */
    private LoadingDialog loadingDialog;

    public static EnterPhoneNumberFragment newInstance() {
        return new EnterPhoneNumberFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu, with its verify item, is only offered when the resources mark the
        // device as small.
        setHasOptionsMenu(getResources().getBoolean(R.bool.is_small_device));
        iMManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hosting activity must be a VerificationActivity, or this cast throws.
        verificationActivity = (VerificationActivity) getActivity();

        // Injection here fills verificationApi and reverseVerificationConfig before any view
        // callback uses them.
        FamilonetApplication.from(verificationActivity).sessionManager.inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_enter_phone, container, false);
        // Binding has to come before any bound field below is touched; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        regionModel = loadDefaultRegion(FamilonetApplication.from(verificationActivity));
        String formattedPhoneNumber = PhoneRegionUtils.formatNational(regionModel.number);

        // With nothing to prefill, the input takes focus and the keyboard is requested so the user
        // can type at once; otherwise the derived number is shown and no keyboard is forced.
        if (TextUtils.isEmpty(formattedPhoneNumber)) {
            phoneNumberView.requestFocus();
            iMManager.showSoftInput(phoneNumberView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            phoneNumberView.setText(formattedPhoneNumber);
        }
        updateCountryDisplay(regionModel);

        // Tell the user whether SMS verification is available on this device.
        message.setText(SimReadiness.getInstance(FamilonetApplication.from(getContext())).simReady
                ? R.string.registration_info
                : R.string.no_sms_supported_message);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // A GONE checkbox cannot be ticked by the user, so on non-beta configs the checkbox
        // condition in submit depends on the box's initial state.
        checkBoxReverseVerification.setVisibility(reverseVerificationConfig.isBeta() ? View.VISIBLE : View.GONE);

        // Shared element transition name for the phone input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((View) phoneNumberView.getParent()).setTransitionName("ENTER_PHONE_VIEW");
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must be an AppCompatActivity with a support action bar; a missing bar
        // throws instead of leaving a title visible.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle((CharSequence) null);
            actionBar.hide();
        } else {
            throw new IllegalStateException("this Fragment's Activity must have an ActionBar");
        }
        // Back navigation is allowed again each time the activity is created while this fragment
        // is attached.
        verificationActivity.canGoBack = true;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // unbind throws if called twice, so it must run once for each onCreateView that bound
        // views.
        unbinder.unbind();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.registration, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_verify:
                submit();
                break;
            default:
                // Items other than verify go to the parent's handling, whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showErrorDialog(String message) {
        // Re-enables the back navigation that submit disabled, before the dialog is shown.
        verificationActivity.canGoBack = true;
        DialogHelper.showMessageDialog(getActivity(), R.string.attention, message,
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Used by the paths where the loading dialog may already be showing.
     */
    private void dismissAndShowError(String message) {
        dismissLoadingDialog();
        showErrorDialog(message);
    }

    @OnClick protected void submit() {
        if (regionModel != null) {
            // Back is blocked from here on; only the error paths reset it, and the successful
            // navigation paths leave it false.
            verificationActivity.canGoBack = false;
            String phoneNumber = phoneNumberView.getText().toString().trim();
            boolean reverse;
            // A leading 00 becomes +, so for example 0049151... is read as +49151..., and the
            // parser takes the country code from the number instead of the selected region.
            if (phoneNumber.startsWith("00")) {
                phoneNumber = phoneNumber.replaceFirst("00", "+");
            }

            // Reverse needs both the ticked box and a ready SIM; proceedToVerification checks both
            // again before navigating.
            reverse = checkBoxReverseVerification.isChecked()
                    && SimReadiness.getInstance(FamilonetApplication.from(getContext())).simReady;

            String country = regionModel.countryIso;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // parsePhoneNumber returns null both for input that cannot be parsed and for numbers
            // that are not a mobile type.
            PhoneNumber number = parsePhoneNumber(phoneNumber, country, phoneUtil);
            if (number == null) {
                // For Mexico, retry with a leading 1.
                if ("MX".equalsIgnoreCase(country)) {
                    // For region MX, a failed parse is retried once with 1 prepended, for example
                    // 5512345678 becomes 15512345678, and the error is shown only if that fails
                    // too.
                    number = parsePhoneNumber("1" + phoneNumber, country, phoneUtil);
                    if (number == null) {
                        showErrorDialog(verificationActivity.getString(R.string.member_model_error_phone_invalid));
                        return;
                    }
                } else {
                    showErrorDialog(verificationActivity.getString(R.string.member_model_error_phone_invalid));
                    return;
                }
            }

            // The loading dialog appears before the connectivity check, so the offline branch also
            // has to dismiss it.
            loadingDialog = LoadingDialog.show(getActivity());
            // The E.164 form, such as +4915123456789, is what the request and both navigation
            // paths receive.
            final String phoneNumberE164 = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            if (NetworkUtils.isConnected(FamilonetApplication.from(verificationActivity))) {
                if (reverse) {
                    // The first callback gets the response; the no-argument callback shows the
                    // same no-internet error as an unusable response does.
                    verificationApi.sendVerification(phoneNumberE164,
                        result -> {
                            // An OK status starts reverse verification; an error of type
                            // unavailable falls back to forward verification by passing start as
                            // false; any other outcome, including an unsuccessful response,
                            // reports no internet.
                            if (result.isSuccessful() && result.body().isStatusOk()) {
                                proceedToVerification(phoneNumberE164, result.body(), true);
                            } else if (result.isSuccessful() && result.body().isError()
                                    && "unavailable".equalsIgnoreCase(result.body().getType())) {
                                proceedToVerification(phoneNumberE164, result.body(), false);
                            } else {
                                dismissAndShowError(verificationActivity.getString(R.string.error_no_internet));
                            }
                        }, () -> dismissAndShowError(verificationActivity.getString(R.string.error_no_internet)));
                } else {
                    // Without reverse, no request is made and the flow goes straight to forward
                    // verification.
                    dismissLoadingDialog();
                    Navigator.showForwardVerification(phoneNumberE164, verificationActivity);
                }
            } else {
                dismissAndShowError(verificationActivity.getString(R.string.error_no_internet));
            }
        }
    }

    /**
     * The current region, if any, goes to the picker so it can preselect it; request code 100 must
     * match the check in onActivityResult.
     */
    @OnClick void openCountryPicker() {
        PhoneNumberRegionModel selectedCountry = regionModel;
        Intent regionPickActivity = new Intent(getActivity(), CountryPickerActivity.class);
        if(selectedCountry != null) regionPickActivity.putExtra("extra_region_model", selectedCountry);
        startActivityForResult(regionPickActivity, 100);
    }

    /**
     * Only IME_ACTION_NEXT triggers a submit and is reported as handled; any other action id
     * returns false and is left to the default handling.
     */
    @OnEditorAction public boolean submit(int id) {
        if (id == EditorInfo.IME_ACTION_NEXT) {
            submit();
            return true;
        }
        return false;
    }

    private void proceedToVerification(String phoneNumberE164, VerifyModel verifyModel, boolean start) {
        dismissLoadingDialog();
        // The SIM and checkbox are checked again together with start, so an OK response still
        // falls through to forward verification if either has changed since the request was sent.
        if (SimReadiness.getInstance(FamilonetApplication.from(getContext())).simReady
                && checkBoxReverseVerification.isChecked() && start) {
            Navigator.replaceFragment(
                ReverseVerificationFragment.newInstance(phoneNumberE164, verifyModel),
                R.anim.slide_in_right_splash, R.anim.slide_out_left_splash,
                ReverseVerificationFragment.TAG,
                verificationActivity);
        } else {
            Navigator.showForwardVerification(phoneNumberE164, verificationActivity);
        }
    }

    /**
     * Does nothing if submit never showed a dialog; since the field is not cleared, a later call
     * dismisses that same dialog again.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null region shows the picker's title and "..." in place of a dial code.
     */
    private void updateCountryDisplay(PhoneNumberRegionModel region) {
        if (region != null) {
            phoneCountryCode.setText(region.getDialCode());
            countryTitle.setText(region.displayName);
        } else {
            countryTitle.setText(R.string.country_picker_title);
            phoneCountryCode.setText("...");
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 100 replaces the region; a cancelled pick keeps the
        // previous one, and the next submit parses against the new one.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            regionModel = data.getParcelableExtra("extra_region_model");
            updateCountryDisplay(regionModel);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // The keyboard is hidden only if some view in the activity holds focus; the window token
        // is taken from the phone field.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
            iMManager.hideSoftInputFromWindow(phoneNumberView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } // remove focus from input field and hide keyboard
    }

    /**
     * The SIM country is joined with the device language into a locale, for example language en
     * with SIM country us gives en_US. If the SIM is not ready or the line number fails to parse,
     * the default region is returned instead.
     */
    private static PhoneNumberRegionModel loadDefaultRegion(FamilonetApplication application) {
        if (SimReadiness.getInstance(application).simReady) {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

            String countryIso = telephonyManager.getSimCountryIso();
            String languageCode = Locale.getDefault().getLanguage();
            Locale locale = new Locale(languageCode, countryIso);

            try {
                String phoneNumber = PhoneRegionUtils.parseLine1Number(telephonyManager, locale);
                return PhoneRegionUtils.createRegionModel(locale, phoneNumber);
            } catch (NumberParseException ignored) {
            }
        }

        return PhoneRegionUtils.getDefaultRegion();
    }

    /**
     * Returns the number only if it parses for the given region and isMobileType accepts its type;
     * a parse exception or any other type yields null.
     */
    private static PhoneNumber parsePhoneNumber(String phoneNumber, String country, PhoneNumberUtil phoneUtil) {
        PhoneNumber number = null;
        try {
            number = phoneUtil.parse(phoneNumber, country);
        } catch (NumberParseException ignored) {
        }
        if (number == null || !PhoneRegionUtils.isMobileType(phoneUtil.getNumberType(number))) {
            return null;
        }
        return number;
    }
}
