/*
 * Connects the fragment's layout to its fields and handlers. bind looks up each required view by
 * id, casts it into the matching fragment field and attaches a listener to the four interactive
 * views, keeping those views in a FragmentUnbinder. The fragment calls the returned unbinder from
 * onDestroyView, which detaches the listeners and nulls every bound field so the fragment stops
 * holding the destroyed views. The message view and the checkbox get no listeners, so unbinding
 * just nulls their fields.
 */
package net.zalmevex.android.verification;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class EnterPhoneNumberFragment$$ViewBinder<T extends EnterPhoneNumberFragment>
        implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object object, Object source) {
        EnterPhoneNumberFragment target = (EnterPhoneNumberFragment) object;
        EnterPhoneNumberFragment$$ViewBinder.FragmentUnbinder<EnterPhoneNumberFragment> unbinder =
                new EnterPhoneNumberFragment$$ViewBinder.FragmentUnbinder<>(target);

        View view = (View) finder.findRequiredView(source, R.id.registration_phone, "field 'phoneNumberView' and method 'submit'");
        target.phoneNumberView = (EditText) finder.castView(view, R.id.registration_phone, "field 'phoneNumberView' and method 'submit'");
        // The raw view is kept in the unbinder, so unbind can clear its listener without going
        // through the fragment field that it is about to null.
        unbinder.phoneNumberView = view;
        ((TextView) view).setOnEditorActionListener(
                new EnterPhoneNumberFragment$$ViewBinder$1(this, target));

        view = (View) finder.findRequiredView(source, R.id.country_title, "field 'countryTitle' and method 'openCountryPicker'");
        target.countryTitle = (TextView) finder.castView(view, R.id.country_title, "field 'countryTitle' and method 'openCountryPicker'");
        unbinder.countryTitleView = view;
        // The country title and the dial-code prefix below both open the picker, each through its
        // own listener instance.
        view.setOnClickListener(new EnterPhoneNumberFragment$$ViewBinder$2(this, target));

        view = (View) finder.findRequiredView(source, R.id.phone_number_prefix, "field 'phoneCountryCode' and method 'openCountryPicker'");
        target.phoneCountryCode = (TextView) finder.castView(view, R.id.phone_number_prefix, "field 'phoneCountryCode' and method 'openCountryPicker'");
        unbinder.phoneCountryCodeView = view;
        view.setOnClickListener(new EnterPhoneNumberFragment$$ViewBinder$3(this, target));

        view = (View) finder.findRequiredView(source, R.id.registration_submit_data, "field 'submitButton' and method 'submit'");
        target.submitButton = (Button) finder.castView(view, R.id.registration_submit_data, "field 'submitButton' and method 'submit'");
        unbinder.submitButtonView = view;
        view.setOnClickListener(new EnterPhoneNumberFragment$$ViewBinder$4(this, target));

        // message and checkBoxReverseVerification are read or written by the fragment only, so
        // nothing is recorded for them in the unbinder.
        view = (View) finder.findRequiredView(source, R.id.phone_number_message, "field 'message'");
        target.message = (TextView) finder.castView(view, R.id.phone_number_message, "field 'message'");

        view = (View) finder.findRequiredView(source, R.id.chk_reverse_verification, "field 'checkBoxReverseVerification'");
        target.checkBoxReverseVerification = (CheckBox) finder.castView(view, R.id.chk_reverse_verification, "field 'checkBoxReverseVerification'");

        return unbinder;
    }

    /**
     * Holds the target fragment and the four views that carry listeners; a null target marks the
     * bindings as already cleared.
     */
    protected static final class FragmentUnbinder<T extends EnterPhoneNumberFragment>
            implements Unbinder {
        View countryTitleView, phoneCountryCodeView, phoneNumberView, submitButtonView;
        private T target;

        protected FragmentUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target is nulled at the end of the first unbind, so a second call throws instead of
            // touching views that have already been released.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // The listener on each view is removed before the matching fragment field is nulled,
            // so a released view no longer calls back into the fragment.
            T t = target;
            ((TextView) phoneNumberView).setOnEditorActionListener(null);
            t.phoneNumberView = null;
            countryTitleView.setOnClickListener(null);
            t.countryTitle = null;
            phoneCountryCodeView.setOnClickListener(null);
            t.phoneCountryCode = null;
            submitButtonView.setOnClickListener(null);
            t.submitButton = null;
            t.message = null;
            t.checkBoxReverseVerification = null;
            target = null;
        }
    }
}
