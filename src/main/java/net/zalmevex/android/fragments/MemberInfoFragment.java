/*
 * Read-only profile of one member. The id comes from the USER_ID argument and the model from the
 * data store. It shows the member's tracking mode for the active group, their email and their
 * phone. The email and phone rows get click listeners that open text dialogs leading to a mail
 * composer or the dialer. If the argument is missing or the id is not found, the user stays null
 * and the layout is returned unfilled.
 */
package net.zalmevex.android.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.member.TrackingModeIndicator;

public final class MemberInfoFragment extends BaseTrackedFragment {

    /**
     * Package-visible so the mail, phone and dialog listeners can read email and phone from it; it
     * is null until onCreateView finds the model.
     */
    UserModel user;
    private TrackingModeIndicator trackingIndicator;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_info, container, false);

        Bundle args = getArguments();

        if (args.containsKey("USER_ID")) {
            String userId = args.getString("USER_ID");

            user = DataStore.from(getContext()).getModel(userId, UserModel.class);
        }

        if (user != null) {

            trackingIndicator = (TrackingModeIndicator) view.findViewById(R.id.member_tracking_mode_indicator);
            // The mode for the active group is both drawn by the indicator and shown as text
            // through TrackingMode's string resource.
            String trackingMode = user.getTrackingMode(DataStore.from(getContext()).getActiveGroupId());
            TextView trackingModeText = (TextView) view.findViewById(R.id.change_tracking_mode_text);
            trackingModeText.setTypeface(FamilonetApplication.getLightTypeface());
            trackingModeText.setText(getActivity().getString(UserModel.TrackingMode.fromString(trackingMode).getString()));
            trackingIndicator.setTrackingMode(trackingMode);

            // Email: load data if available and provide listener
            TextView tvEmail = (TextView) view.findViewById(R.id.profile_details_mail);
            tvEmail.setTypeface(FamilonetApplication.getLightTypeface());

            // The email row is clickable only with a non-empty address; otherwise a placeholder
            // text is shown and there is no listener.
            if (!TextUtils.isEmpty(user.getEmail())) {
                tvEmail.setText(user.getEmail());
                view.findViewById(R.id.profile_details_mail_container).
                        setOnClickListener(new MailClickListener(this));
            } else {
                tvEmail.setText(R.string.profile_edit_no_mail);
            }

            ImageView mailButton = (ImageView) view.findViewById(R.id.profile_details_mail_image);
            // The mail and phone icons are drawn half transparent.
            ViewCompat.setAlpha(mailButton, 0.5f);

            // Phone: load data and provide listener
            TextView tvPhone = (TextView) view.findViewById(R.id.profile_details_phone_text);
            tvPhone.setTypeface(FamilonetApplication.getLightTypeface());
            ImageView phoneButton = (ImageView) view.findViewById(R.id.profile_details_phone_image);
            ViewCompat.setAlpha(phoneButton, 0.5f);

            // Unlike email, the phone listener is attached whether or not a number exists.
            tvPhone.setText(user.getPhone());
            tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.zalmevex_details_content));
            view.findViewById(R.id.profile_details_phone_container).
                    setOnClickListener(new PhoneClickListener(this));

            fadeIcon(view, R.id.consistency_settings_wifi_icon);
            fadeIcon(view, R.id.consistency_settings_mobile_icon);
            fadeIcon(view, R.id.consistency_settings_location_icon);
            fadeIcon(view, R.id.consistency_settings_push_icon);
            fadeIcon(view, R.id.consistency_settings_quit_icon);
        }

        return view;
    }

    /**
     * Sets 0.54 alpha on the child with the given id; the consistency-settings icons are faded
     * this way.
     */
    private static void fadeIcon(View view, int iconId) {
        view
                .findViewById(iconId)
                .setAlpha(0.54f);
    }
}
