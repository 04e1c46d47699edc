/*
 * Builds and keeps current the user's profile screen. onCreateView inflates the layout, injects
 * dependencies and sizes the avatar box from the screen width. It also wires rows that open other
 * activities and binds name, email and phone from the inherited user field. A receiver registered
 * there and unregistered in onDestroy calls onProfileSaved, which reloads the user from the data
 * store and rebinds the same views. onStart redraws four connectivity rows on each start. A picked
 * image reaching onImageReady is shown at once and sent through the lazily created settings
 * repository while a loading dialog is up.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dagger.Lazy;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.DebugActivity;
import net.zalmevex.android.activities.LoggingSettingsActivity;
import net.zalmevex.android.activities.MyAccountActivity;
import net.zalmevex.android.activities.PreferenceActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.receiver.RefreshedAccountReceiver;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.ViewUtils;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.NetworkUtils;
import timber.log.Timber;

public final class ProfileFragment extends ProfileEditFragment {

    /**
     * The SettingsRepository is not created until get() is first called in onImageReady. The
     * injector wraps the provider so that later get() calls return that same instance.
     */
    @Inject
    Lazy<SettingsRepository> userUpdaterProvider;

    /**
     * Read only for isBeta, which decides whether the debug row is shown.
     */
    @Inject
    AppConfig featureFlags;

    private RegularImageStoreImageView avatarView;
    /**
     * Kept in a field so it can be unregistered in onDestroy, and before a replacement is
     * registered when the view is created again.
     */
    private RefreshedAccountReceiver accountRefreshReceiver;
    private boolean viewCreated;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {

        viewCreated = true;
        view = inflater.inflate(R.layout.my_profile, container, false);
        // Injection has to run before the isBeta check below, or featureFlags would still be null
        // at that point.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
        revertImageUri();

        final View root = view;

        // Despite its name, this is the screen width in pixels, taken from the x of the screen
        // size.
        final int avatarSize = AppUtils.getScreenSize(getActivity()).x;

        // Forty percent of the width, truncated by the int cast. For a width of 1080 this gives
        // 432.
        final int layoutWidth = (int) (avatarSize * 0.4);
        final int padding = (int) getActivity().getResources().getDimension(R.dimen.spacing_intermediate);
        // The square loses padding on both sides and small spacing on both sides. With 1080, 16
        // and 8 pixels: 432 - 32 - 16 = 384.
        final int imageSize = layoutWidth - padding * 2
            - (int) getActivity().getResources().getDimension(R.dimen.spacing_small) * 2;

        avatarView = (RegularImageStoreImageView) root.findViewById(R.id.my_profile_image_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        // Margins equal padding, so the square plus its margins spans layoutWidth minus twice the
        // small spacing.
        layoutParams.setMargins(padding, padding, padding, padding);

        View imageContainer = root.findViewById(R.id.image_container);
        imageContainer.setLayoutParams(layoutParams);

        // Taps land on the overlay view, not the avatar itself, and open the inherited picker
        // dialog.
        root.findViewById(R.id.image_overlay).setOnClickListener(v -> showPickerDialog());

        ViewUtils.setup(avatarView, null);
        TextView notifications = (TextView) root.findViewById(R.id.profile_notifications);
        notifications.setTypeface(FamilonetApplication.getLightTypeface());
        notifications.setOnClickListener(v -> {
            // A click can arrive after the fragment is detached. In that case getActivity() is
            // null and no activity is started.
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), PreferenceActivity.class));
            }
        });

        TextView myAccount = (TextView) root.findViewById(R.id.profile_my_account);
        myAccount.setTypeface(FamilonetApplication.getLightTypeface());

        myAccount.setOnClickListener(v -> {
            if (getActivity() != null) {
                // Request code 100 is matched in onActivityResult, where an OK result finishes the
                // host activity.
                startActivityForResult(new Intent(getActivity(), MyAccountActivity.class), 100);
            }
        });

        TextView loggingSettings = (TextView) root.findViewById(R.id.profile_logging_settings);
        loggingSettings.setTypeface(FamilonetApplication.getLightTypeface());
        loggingSettings.setOnClickListener(v -> startActivity(new Intent(getContext(), LoggingSettingsActivity.class)));

        // Outside beta, the row keeps the visibility the layout gives it and gets no click
        // listener.
        if (featureFlags.isBeta()) {
            TextView debugMenu = (TextView) root.findViewById(R.id.profile_debug_menu);
            debugMenu.setVisibility(View.VISIBLE);
            debugMenu.setTypeface(FamilonetApplication.getLightTypeface());
            debugMenu.setOnClickListener(v -> startActivity(new Intent(getActivity(), DebugActivity.class)));
        }

        // Loads the avatar by its id, with a default drawable as the fallback. A null user, or an
        // empty or null id, shows the default drawable directly.
        if (user != null && !TextUtils.isEmpty(user.getAvatarId())) {
            ImageUtil.getInstance(getContext()).loadWithId(user.getAvatarId())
                .halfScreen()
                .withDefault(R.drawable.default_avatar_user)
                .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_avatar_user);
        }

        // A receiver left from an earlier view of this fragment is unregistered before a new one
        // is registered.
        if (accountRefreshReceiver != null) {
            try {
                getActivity().unregisterReceiver(accountRefreshReceiver);
            } catch (Exception e) {
                Timber.w(e, e.getMessage());
            }
        }

        // A refresh broadcast rebinds the views from the data store. A failed refresh is passed to
        // Timber.w and nothing is shown to the user.
        accountRefreshReceiver = new RefreshedAccountReceiver() {
            @Override
            public void onRefreshed(boolean fetchedFamily, boolean hasCircle, String circleId) {
                onProfileSaved();
            }

            @Override
            public void onRefreshFailed(FamilonetException e) {
                Timber.w(e, e.getMessage());
            }
        };

        // Only broadcasts with this action reach the receiver. It is registered on the activity,
        // so it stays active until it is explicitly unregistered.
        getActivity().registerReceiver(accountRefreshReceiver, new IntentFilter("net.zalmevex.android.ACCOUNT_REFRESHED"));

        // The bind methods dereference user without checking it, so they run only when a user is
        // present.
        if (user != null) {
            bindPhoneDetails(root);
            bindDetails(root);
        }

        return view;
    }

    /**
     * Runs on every start, so changes made in system settings show up when the user comes back to
     * this screen.
     */
    @Override
    public final void onStart() {
        super.onStart();

        /*
         * Wifi settings
         */

        boolean wifi = false;
        int wifiDescriptionSettings = R.string.consistency_settings_off_network;
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        boolean isWifiAvailable = GeoUtils.isWifiAvailable(view.getContext());
        boolean isNetworkEnabled = GeoUtils.isNetworkEnabled(view.getContext());
        // Three cases. Wi-Fi available and network enabled gives "on". Wi-Fi not available gives
        // "off" with the plain off text. Wi-Fi available but network disabled matches neither
        // branch, so the row is off and keeps consistency_settings_off_network.
        if (isWifiAvailable && isNetworkEnabled) {
            wifi = true;
            wifiDescriptionSettings = R.string.consistency_settings_off;
        } else if (!isWifiAvailable) {
            wifiDescriptionSettings = R.string.consistency_settings_off;
        }

        bindConsistencySetting(wifi,
            R.id.consistency_settings_wifi_container,
            R.id.consistency_settings_wifi_icon,
            R.drawable.ic_signal_wifi_4_bar_grey,
            R.drawable.ic_signal_wifi_off_grey,
            R.id.consistency_settings_wifi_subtitle,
            wifiIntent,
            wifiDescriptionSettings); // Use another text for missing network connection

        /*
         * Mobile data settings
         */

        Intent mobileIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // The mobile row reflects whether mobile data is connected. Tapping it opens the data
        // roaming settings screen.
        bindConsistencySetting(NetworkUtils.isMobileDataConnected(view.getContext()),
            R.id.consistency_settings_mobile_container,
            R.id.consistency_settings_mobile_icon,
            R.drawable.ic_signal_cellular_4_bar_grey,
            R.drawable.ic_signal_cellular_connected_no_internet_0_bar_grey,
            R.id.consistency_settings_mobile_subtitle,
            mobileIntent,
            R.string.consistency_settings_off);

        // One intent is shared by the GPS and location rows, so both open location source
        // settings. These rows use the same icon for on and off, so only the tint and the text
        // change.
        final Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        /*
         * GPS settings
         */

        bindConsistencySetting(GeoUtils.isGpsEnabled(view.getContext()),
            R.id.consistency_settings_gps_container,
            R.id.consistency_settings_gps_icon,
            R.drawable.ic_my_location_grey,
            R.drawable.ic_my_location_grey,
            R.id.consistency_settings_gps_subtitle,
            locationIntent,
            R.string.consistency_settings_off);

        /*
         * Location settings
         */

        bindConsistencySetting(GeoUtils.isNetworkEnabled(view.getContext()),
            R.id.consistency_settings_location_container,
            R.id.consistency_settings_location_icon,
            R.drawable.icn_locationservices,
            R.drawable.icn_locationservices,
            R.id.consistency_settings_location_subtitle,
            locationIntent, R.string.consistency_settings_off);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering, for example a receiver that is not registered or a
        // null activity, is passed to Timber.w instead of escaping onDestroy.
        try {
            getActivity().unregisterReceiver(accountRefreshReceiver);
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with an OK result and an attached activity finishes the host. Every
        // result is still passed on to super.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && getActivity() != null) {
            // Passes RESULT_OK on to whatever started the host activity before it finishes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onProfileSaved() {
        // Reloads from the data store instead of reusing the old object, so saved edits and
        // refreshes become visible. If the reload returns null, the views keep their previous
        // values.
        user = dataStore.getCurrentUser();
        if (user != null) {
            bindPhoneDetails(view);
            bindDetails(view);
        }
    }

    /**
     * Requires a non-null user. Each call sets the text again and replaces the click listeners, so
     * repeated calls are harmless.
     */
    private void bindDetails(final View root) {

        TextView mail = (TextView) root.findViewById(R.id.profile_details_mail);
        mail.setText(user.getEmail());
        mail.setTypeface(FamilonetApplication.getLightTypeface());

        TextView name = (TextView) root.findViewById(R.id.profile_details_name);
        name.setText(user.getName());
        name.setTypeface(FamilonetApplication.getLightTypeface());

        root.findViewById(R.id.profile_details_name_container).setOnClickListener(v -> showNameEditDialog());

        root.findViewById(R.id.profile_details_mail_container).setOnClickListener(v -> showEmailEditDialog());

        ImageView nameIcon = (ImageView) root.findViewById(R.id.profile_details_name_image);
        ImageView mailIcon = (ImageView) root.findViewById(R.id.profile_details_mail_image);

        // Both icons are drawn at half opacity.
        ViewCompat.setAlpha(nameIcon, 0.5f);
        ViewCompat.setAlpha(mailIcon, 0.5f);
    }

    /**
     * Requires a non-null user. The text colour is set on every bind.
     */
    private void bindPhoneDetails(final View root) {
        TextView phone = (TextView) root.findViewById(R.id.profile_details_phone_text);
        phone.setTypeface(FamilonetApplication.getLightTypeface());
        phone.setText(user.getPhone());
        phone.setTextColor(ContextCompat.getColor(getContext(), R.color.zalmevex_details_content));
    }

    /**
     * Binds one connectivity row. "On" uses iconOnId tinted zalmevex_blue_4_base with the on text.
     * "Off" uses iconOffId with the filter cleared and offStringId. The filter has to be cleared
     * because rows are rebound on every onStart, and an earlier tint would otherwise stay. A click
     * opens the intent whether the row is on or off.
     */
    private void bindConsistencySetting(boolean isOn,
                                        int rootId,
                                        int iconId,
                                        int iconOnId,
                                        int iconOffId,
                                        int textId,
                                        Intent intent,
                                        int offStringId) {

        // Looks up the icon and text inside the row container, so their ids only need to be unique
        // within rootId.
        View setting = view.findViewById(rootId);
        ImageView icon = (ImageView) setting.findViewById(iconId);
        TextView text = (TextView) setting.findViewById(textId);

        if (isOn) {
            icon.setImageResource(iconOnId);
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.zalmevex_blue_4_base));
            text.setText(R.string.consistency_settings_on);
        } else {
            icon.setImageResource(iconOffId);
            icon.setColorFilter(null);
            text.setText(offStringId);
        }

        // getActivity() is evaluated when the click happens, not when the row is bound.
        setting.setOnClickListener(v -> getActivity().startActivity(intent));
    }

    @Override
    protected final void onImageReady(ImageModel imageModel, Bitmap bitmap, FamilonetException e) {
        // If any of the three is missing or an error is present, only the error alert is shown.
        // The avatar and the profile are left unchanged.
        if (bitmap == null || e != null || imageModel == null) {
            showUploadError();
            return;
        }

        // immediately set the image
        avatarView.setImageBitmap(bitmap);

        // The inherited loadingDialog field is set here and cleared to null in both callbacks.
        loadingDialog = LoadingDialog.show(getActivity());

        // This model carries only the new avatar id. Every other field keeps the value UserModel's
        // constructor gives it.
        UserModel updatedUserModel = new UserModel();
        updatedUserModel.setAvatarId(imageModel.getId());

        // On success the loading dialog is closed and the profile is rebound. On error the loading
        // dialog is closed, the upload alert and the ErrorHandler message are both shown, and the
        // bitmap set above stays in place.
        userUpdaterProvider.get().leaveCircle(updatedUserModel, () -> {
            loadingDialog.cancel();
            loadingDialog = null;
            onProfileSaved();
        }, error -> {
            loadingDialog.cancel();
            loadingDialog = null;
            showUploadError();
            ErrorHandler.showError(getActivity(), error);
        });
    }

    private void showUploadError() {
        String localizedMessage = getString(R.string.error_image_upload_failed);
        FragmentActivity context = getActivity();
        // Without an attached activity no alert is built, and the failure goes unseen.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogHelper.getDialogTheme());
            builder.setTitle(R.string.error_title);
            builder.setMessage(localizedMessage);
            builder.show();
        }
    }
}
