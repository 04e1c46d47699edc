/*
 * Shows a list of alert rows about whether a user's location updates can be trusted. For the
 * signed-in user the rows come from live device checks; for anyone else they come from a
 * ConsistencyModel. The view works in two modes. In inline mode the box is clickable and, when
 * clicked, opens a Dialog that holds a second box built in dialog mode. In dialog mode the box
 * adds explanation rows, a close button and a settings button. Rows appear only after
 * refreshAlerts runs. The click listeners in this package read and write the package-private
 * dialog and needsDialogRebuild fields.
 */
package net.zalmevex.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.consistency.ConsistencyHelper;
import net.zalmevex.android.util.common.LanguageUtils;
import net.zalmevex.android.util.common.NetworkUtils;

@SuppressLint("ViewConstructor")
public final class ConsistencyWarningBox extends LinearLayout {
    /**
     * Set by refreshAlerts: true once any alert row was added during the last refresh, and it
     * decides whether the whole box is visible.
     */
    public boolean hasAlerts;

    private final UserModel user;

    private final ConsistencyModel consistency;

    /**
     * Fixed at construction. It selects dialog behaviour: extra padding, close and settings
     * buttons, subtitle rows, possible-reason labels and side margins on rows.
     */
    private final boolean inDialog;

    /**
     * Intent actions for the settings button. Entries are only added, never removed, so actions
     * found in an earlier refresh still count when the button target is chosen.
     */
    private final Set<String> settingsActions = new HashSet<>();

    /**
     * True when the shown user has the same id as the DataStore current user. It switches
     * refreshAlerts to device checks and picks the "own" wording for reason labels.
     */
    private boolean ownUser;

    /**
     * When true at the end of refreshAlerts and alerts exist, a fresh dialog is built and shown;
     * the flag is then reset.
     */
    private boolean dialogRequested;

    private LinearLayout titleContainer;

    private Button settingsButton;

    /**
     * Set on every refresh so that ShowDialogClickListener rebuilds the dialog from current data
     * before showing it; that listener clears it.
     */
    boolean needsDialogRebuild;

    /**
     * For an inline box this is the dialog made by createDialog. For a dialog-mode box it is the
     * dialog passed in, which the close and settings listeners dismiss.
     */
    Dialog dialog;

    /**
     * Used only by createDialog to build the dialog-mode box that lives inside the dialog.
     */
    private ConsistencyWarningBox(final Context context, final UserModel user,
                          final ConsistencyModel consistency,
                          Dialog dialog) {
        this(context, user, consistency, true, dialog);
    }

    public ConsistencyWarningBox(final Context context, final UserModel user,
                                  final ConsistencyModel consistency,
                                  boolean isDialog, Dialog dialog) {
        super(context);

        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.consistency_warning_box, this);

        inDialog = isDialog;
        if (inDialog) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.spacing_small);
            findViewById(R.id.parent_container).setPadding(padding, padding, padding, padding);
        }
        this.dialog = dialog;
        dialogRequested = false;

        this.user = user;
        this.consistency = consistency;
        // With a null user no views are looked up and no click handling is set up.
        if (user != null) {
            UserModel currentUser = DataStore.from(context).getCurrentUser();
            if ((currentUser != null) && currentUser.getId().equals(user.getId())) {
                ownUser = true;
            }
            titleContainer = (LinearLayout) findViewById(R.id.title_container);
            // Dialog mode: the box itself does not react to clicks. The close row is shown, but
            // the close button only gets a handler when a dialog was supplied.
            if (inDialog) {
                findViewById(R.id.parent_container).setClickable(false);
                findViewById(R.id.close_container).setVisibility(View.VISIBLE);
                Button closeButton = (Button) findViewById(R.id.btn_close);
                settingsButton = (Button) findViewById(R.id.btn_settings);
                if (this.dialog != null) {
                    closeButton.setOnClickListener(DismissDialogClickListener.create(this));
                }
            } else {
                // Inline mode builds its dialog at once, which also builds and refreshes the inner
                // box. Clicks on the box then show that dialog.
                createDialog();
                findViewById(R.id.parent_container).setOnClickListener(ShowDialogClickListener.create(this));
            }
        }
    }

    /**
     * Clears and rebuilds all alert rows from the current user, device state and consistency data,
     * then shows or hides the box. It also marks any existing dialog as stale.
     */
    public final void refreshAlerts() {
        needsDialogRebuild = true;
        hasAlerts = false;
        // Old rows are removed first so that repeated refreshes do not stack duplicates.
        titleContainer.removeAllViews();
        // Three cases are checked in order. The own user gets device checks. Another user with a
        // version alert gets only that row. Otherwise the consistency flags decide.
        if (ownUser) {
            // A tracking mode of "never" for the active group skips the connectivity and location
            // checks; the battery check below still runs.
            if (!"never".equals(user.getTrackingMode(DataStore.from(getContext()).getActiveGroupId()))) {
                // The setting is stored as a string. Boolean.valueOf returns true only for "true"
                // (any case), so a missing setting gives false.
                if (Boolean.valueOf(DataStore.from(getContext()).loadSetting("connectivity_alert_flag"))) {
                    hasAlerts = true;
                    // The returned row's subtitle container receives explanation rows, but only in
                    // dialog mode; passing inDialog also shows the possible-reason label there.
                    LinearLayout subtitleContainer = (LinearLayout) addTitleRes(titleContainer, R.string.consistency_warning_box_connectivity_own, inDialog).findViewById(R.id.subtitle_container);
                    if (inDialog) {
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_bad_coverage_own);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_no_mobile_limit);
                    }
                }
                boolean networkEnabled = GeoUtils.isNetworkEnabled(getContext());
                boolean gpsEnabled = GeoUtils.isGpsEnabled(getContext());
                boolean wifiAvailable = GeoUtils.isWifiAvailable(getContext());
                if (!networkEnabled) {
                    hasAlerts = true;
                    addTitleRes(titleContainer, R.string.consistency_warning_box_network, false);
                }
                if (ConsistencyHelper.isLocationQualityAlert(consistency)) {
                    hasAlerts = true;
                    LinearLayout subtitleContainer = (LinearLayout) addTitleRes(titleContainer, R.string.consistency_warning_box_location_own, inDialog).findViewById(R.id.subtitle_container);
                    if (inDialog) {
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_rural_area_own);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_bad_environment);
                    }
                }
                boolean mobileConnected = NetworkUtils.isMobileDataConnected(getContext());
                if (!mobileConnected) {
                    hasAlerts = true;
                    addTitleRes(titleContainer, R.string.consistency_warning_box_no_mobile, false);
                }
                if (!wifiAvailable) {
                    hasAlerts = true;
                    addTitleRes(titleContainer, R.string.consistency_warning_box_wlan_own, false);
                }
                if (!gpsEnabled) {
                    hasAlerts = true;
                    addTitleRes(titleContainer, R.string.consistency_warning_box_gps_own, false);
                }
                // Only the dialog-mode box looks up a settings button, so the button is configured
                // only here.
                if (inDialog) {
                    if (!wifiAvailable) {
                        settingsActions.add(Settings.ACTION_WIFI_SETTINGS);
                    }
                    if (!mobileConnected) {
                        settingsActions.add(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    }
                    if (!gpsEnabled || !networkEnabled) {
                        settingsActions.add(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                    if (!settingsActions.isEmpty()) {
                        setSettingsButtonVisibility(View.VISIBLE);
                        // One missing item opens its own screen, for example Wi-Fi alone gives
                        // ACTION_WIFI_SETTINGS. Wi-Fi plus GPS gives two actions and falls back to
                        // the general ACTION_SETTINGS.
                        String settingsAction = settingsActions.size() == 1 ? settingsActions.iterator().next() : Settings.ACTION_SETTINGS;
                        settingsButton.setOnClickListener(OpenSettingsClickListener.create(this, settingsAction));
                    } else {
                        setSettingsButtonVisibility(View.GONE);
                    }
                }
            }
            final double battery = ConsistencyHelper.getBatteryStatus(getContext());
            // Battery is a fraction, so the threshold is 16%. The cast truncates: 0.159 is shown
            // as "15%".
            if (battery <= 0.16) {
                hasAlerts = true;
                addTitleRowWithIcon(titleContainer, getResources().getString(R.string.consistency_warning_box_battery, (int) (battery * 100) + "%"), R.drawable.icn_battery_summary);
            }
        } else if (user.isVersionAlert()) {
            hasAlerts = true;
            addTitleRowWithIcon(titleContainer, getResources().getString(R.string.consistency_warning_version_alert, LanguageUtils.makePossessive(user.getName())), -1);
        } else if (consistency != null) {
            // The model's flags are nullable Booleans, and null counts as no alert. Further down,
            // null in the location-quality branch means "not reported" and adds the "maybe" hints.
            boolean wifiAlert = consistency.getWifiAlert() != null && consistency.getWifiAlert();
            boolean gpsAlert = consistency.getGpsAlert() != null && consistency.getGpsAlert();
            if (!"never".equals(user.getTrackingMode(DataStore.from(getContext()).getActiveGroupId()))) {
                // A connectivity alert takes the place of the location-services and
                // location-quality rows. The GPS, Wi-Fi and background refresh rows are still
                // added after it.
                if (ConsistencyHelper.isConnectivityAlert(consistency)) {
                    hasAlerts = true;
                    LinearLayout subtitleContainer = (LinearLayout) addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_connectivity_other, user.getName()), inDialog).findViewById(R.id.subtitle_container);
                    if (inDialog) {
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_phone_off);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_background_refresh_maybe);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_bad_coverage);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_mobile_data_limit);
                        addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_push_notifications);
                        // The three-day hint is added only when the reported OS is exactly
                        // "android".
                        if (!TextUtils.isEmpty(consistency.getOS()) && TextUtils.equals(consistency.getOS(), "android"))
                        {
                            addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_app_off_3_days);
                        }
                        addSubtitle(subtitleContainer, getResources().getString(R.string.consistency_warning_box_more_info, getResources().getString(R.string.consistency_android_issue)));
                    }
                } else {
                    boolean locationServicesAlert = consistency.getLocationServicesAlert() != null && consistency.getLocationServicesAlert();
                    boolean hasServicesAlert = locationServicesAlert || wifiAlert || gpsAlert;
                    if (locationServicesAlert) {
                        hasAlerts = true;
                        addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_location_services_alert, user.getName()), false);
                    }
                    // The vague location-quality row is shown only when no explicit
                    // location-services, Wi-Fi or GPS alert already explains the problem.
                    if (ConsistencyHelper.isLocationQualityAlert(consistency) && ((!hasServicesAlert))) {
                        hasAlerts = true;
                        LinearLayout subtitleContainer = (LinearLayout) addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_location_other), inDialog).findViewById(R.id.subtitle_container);
                        if (inDialog) {
                            // A null flag means the other device did not report this setting, so
                            // it is offered as a possible cause.
                            if (consistency.getWifiAlert() == null) {
                                addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_wlan_maybe);
                            }
                            if (consistency.getGpsAlert() == null) {
                                addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_gps_maybe);
                            }
                            addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_rural_area);
                            addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_bad_environment);
                            addSubtitleRes(subtitleContainer, R.string.consistency_warning_box_push_notifications);
                        }
                    }
                }
                if (gpsAlert) {
                    hasAlerts = true;
                    addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_gps, user.getName()), false);
                }
                if (wifiAlert) {
                    hasAlerts = true;
                    addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_wlan, user.getName()), false);
                }
                if (consistency.getBackgroundAppRefreshAlert() != null && consistency.getBackgroundAppRefreshAlert()) {
                    hasAlerts = true;
                    addTitleRow(titleContainer, getResources().getString(R.string.consistency_warning_box_background_refresh, user.getName()), false);
                }
            }

            // Unlike the checks above, the other user's battery row ignores the tracking mode.
            if (ConsistencyHelper.isBatteryAlert(consistency)) {
                hasAlerts = true;
                addTitleRowWithIcon(titleContainer, getResources().getString(R.string.consistency_warning_box_battery, (int) (consistency.getBattery() * 100) + "%"), R.drawable.icn_battery_summary);
            }
        }
        setVisibility(hasAlerts ? View.VISIBLE : View.GONE);
        // The dialog is rebuilt here so that it shows the rows produced by this refresh.
        if (hasAlerts && dialogRequested) {
            createDialog();
            dialog.show();
        }
        if (dialogRequested) {
            dialogRequested = false;
        }
    }

    /**
     * Creates a new Dialog on every call and replaces the stored reference; the previous dialog is
     * not dismissed here. The inner dialog-mode box gets the same user and consistency data and is
     * refreshed at once, so its rows are ready before it is shown.
     */
    final void createDialog() {
        dialog = new Dialog(getContext(), R.style.consistencyDialog);
        ConsistencyWarningBox alertDialogBox = new ConsistencyWarningBox(getContext(), user, consistency, dialog);
        dialog.setContentView(alertDialogBox);
        // Setting the window width to MATCH_PARENT makes the dialog span the screen width instead
        // of wrapping its content.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        alertDialogBox.refreshAlerts();
    }

    /**
     * The divider above the settings button is shown or hidden together with the button.
     */
    private void setSettingsButtonVisibility(int visibility) {
        findViewById(R.id.consistency_dialog_divider).setVisibility(visibility);
        settingsButton.setVisibility(visibility);
    }

    private LinearLayout addSubtitleRes(LinearLayout subtitleContainer, int subtitle) {
        return addSubtitle(subtitleContainer, getResources().getString(subtitle));
    }

    private LinearLayout addSubtitle(LinearLayout subtitleContainer, String subtitle) {
        return inflateRow(subtitleContainer, subtitle, R.layout.consistency_warning_box_subtitle_row, R.id.consistency_warning_box_subtitle_text, false);
    }

    /**
     * Passing -1 as imageResId hides the image instead of loading a resource.
     */
    private LinearLayout addTitleRowWithIcon(LinearLayout titleContainer, String title, int imageResId) {
        LinearLayout layout = addTitleRow(titleContainer, title, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.title_image);
        if (imageResId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(imageResId);
        }
        return layout;
    }

    private LinearLayout addTitleRes(LinearLayout titleContainer, int title, boolean possibleReason) {
        return addTitleRow(titleContainer, getResources().getString(title), possibleReason);
    }

    /**
     * Adds a title row, then sets its margins. Dialog mode gives every row medium side and top
     * margins. Inline mode gives no side margins, and the first row gets no top margin. The row is
     * already added when the count is read, so a count of 1 means it is the first: the first
     * inline row gets top 0 and each later row gets spacing_medium.
     */
    private LinearLayout addTitleRow(LinearLayout titleContainer, String title, boolean possibleReason) {
        LinearLayout row = inflateRow(titleContainer, title, R.layout.consistency_warning_box_title_container, R.id.title, possibleReason);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        layoutParams.setMargins(inDialog ? spacingInPixels : 0, (!inDialog && this.titleContainer.getChildCount() == 1) ? 0 : spacingInPixels, inDialog ? spacingInPixels : 0, 0);

        row.setLayoutParams(layoutParams);
        return row;
    }

    /**
     * Inflating against the container without attaching lets the row use the container's layout
     * params; the row is added explicitly at the end. Returns the row so callers can reach its
     * subtitle container or image.
     */
    private LinearLayout inflateRow(LinearLayout container, String title, int layout, int textViewId, boolean possibleReason) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(layout, container, false);
        if (possibleReason) {
            TextView possibleReasonTextView = (TextView) row.findViewById(R.id.reason_text);
            possibleReasonTextView.setVisibility(View.VISIBLE);
            if (ownUser) {
                possibleReasonTextView.setText(R.string.consistency_possible_reason_own);
            } else {
                possibleReasonTextView.setText(getResources().getString(R.string.consistency_possible_reason_other, user.getName()));
            }
        }
        TextView text = (TextView) row.findViewById(textViewId);
        text.setText(title);
        if (title.contains("https://")) { // make links inside the text clickable
            text.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.zalmevex_blue_4_base));
            Linkify.addLinks(text, Linkify.WEB_URLS);
        }
        container.addView(row);
        return row;
    }
}
