/*
 * Lets the user pick a tracking mode for the active group from three buttons and sends the choice
 * to the server. Views are bound and click handlers wired in onFinishInflate, which then shows the
 * stored mode. The first mode shown only updates the display. A later, different choice updates
 * the display at once and starts a TrackingModeUpdateTask; on error, the mode stored for the group
 * is shown again. While a task is pending, further choices are ignored, and the first change for a
 * group also opens a tracking-mode dialog once.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.ui.profile.TrackingModeDialogHelper;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.ResultCallback;
import net.zalmevex.android.util.TrackingModeUpdateTask;

import net.zalmevex.android.logging.Logger;

@SuppressWarnings("WeakerAccess")
public class TrackingModeSwitch extends LinearLayout {

    @BindView(R.id.location_mode_btn_always) TrackingModeButton btnAlways;
    @BindView(R.id.location_mode_btn_places) TrackingModeButton btnPlaces;
    @BindView(R.id.location_mode_btn_never) TrackingModeButton btnNever;
    @BindView(R.id.location_mode_txt_location_mode) TextView txtMode;
    @BindView(R.id.location_mode_progress) ProgressBar progressBar;

    /**
     * Non-null while an update request runs; it makes setCurrentSelectedMode ignore clicks until a
     * callback clears it.
     */
    private TrackingModeUpdateTask asyncTask;
    /**
     * Null until the first mode is shown; setCurrentSelectedMode treats null as the initial
     * display and sends no update.
     */
    public UserModel.TrackingMode currentMode;
    public Context context;

    public TrackingModeSwitch(Context context) {
        super(context);
        init(context);
    }

    public TrackingModeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackingModeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.location_mode_switcher, this);
        currentMode = null;
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here rather than in init, so the fields stay null until the framework
        // calls onFinishInflate after inflating this view from XML.
        ButterKnife.bind(this);

        btnAlways.setOnClickListener(v -> setCurrentSelectedMode(UserModel.TrackingMode.ANYTIME));
        btnPlaces.setOnClickListener(v -> setCurrentSelectedMode(UserModel.TrackingMode.PLACES));
        btnNever.setOnClickListener(v -> setCurrentSelectedMode(UserModel.TrackingMode.NEVER));

        UserModel.TrackingMode mode = DataStore.from(context).getTrackingModeForUserInActiveGroup();
        // A null stored mode leaves currentMode null, so the first click counts as the initial
        // display and sends no request.
        if (mode != null) setCurrentSelectedMode(mode);
    }

    final void setCurrentSelectedMode(UserModel.TrackingMode selectedMode) {
        if (currentMode == null) {
            showMode(selectedMode);
        } else if (!TextUtils.equals(selectedMode.toString(), currentMode.toString())
                && asyncTask == null) {
            DataStore dataStore = DataStore.from(context);
            final CircleModel group = dataStore.getActiveGroup();

            // The flag is written before the dialog opens, so the dialog shows once per group id
            // even if the change later fails.
            if (!FamilonetPreferences.didShowTrackingModeDialogForGroup(context, group.getId())) {
                FamilonetPreferences.setShowedTrackingModeDialogForTheFirstTimeForGroup(context, group.getId());
                TrackingModeSwitch trackingMode = this;
                // The dialog does not block this method, and the update below starts at once. When
                // its callback runs, the stored mode is compared with currentMode by string and
                // shown if the two differ.
                new TrackingModeDialogHelper().show(context, () -> {
                    UserModel.TrackingMode tm = dataStore.getCurrentUser().getTrackingMode(dataStore.getActiveGroup());
                    if (!(trackingMode.currentMode == null) &&
                            !TextUtils.equals(trackingMode.currentMode.toString(), tm.toString())) {

                        trackingMode.resetButton(trackingMode.currentMode);
                        trackingMode.showMode(tm);
                    }
                });
            }

            resetButton(currentMode);
            showMode(selectedMode);

            // The request carries one entry: the active group's id mapped to the selected mode's
            // string.
            Map<String, String> groupModeMap = new HashMap<>();
            groupModeMap.put(group.getId(), selectedMode.toString());

            AnimationHelper.scaleFadeIn(progressBar, 800, 0);
            asyncTask = new TrackingModeUpdateTask(context, new ResultCallback() {
                @Override
                public void onSuccess() {
                    asyncTask = null;
                    AnimationHelper.fadeOut(progressBar);
                }

                @Override
                public void onError(FamilonetException exception) {
                    Logger.error(exception, exception.getMessage());
                    // The optimistic selection stays in place until this point; the mode stored
                    // for the group is then read again from DataStore and shown instead.
                    DataStore dataStore = DataStore.from(context);
                    UserModel.TrackingMode mode = dataStore.getCurrentUser().getTrackingMode(group);
                    resetButton(currentMode);
                    showMode(mode);
                    asyncTask = null;
                    AnimationHelper.fadeOut(progressBar);
                }
            }, groupModeMap);
            asyncTask.execute();
        }
    }

    final void showMode(UserModel.TrackingMode trackingMode) {
        resetButton(trackingMode);
        txtMode.setText(trackingMode.getString());
        currentMode = trackingMode;
    }

    final void resetButton(UserModel.TrackingMode trackingMode) {
        getButton(trackingMode).select();
    }

    public final TrackingModeButton getButton(UserModel.TrackingMode trackingMode) {
        switch (trackingMode) {
            case ANYTIME: return btnAlways;
            case PLACES: return btnPlaces;
            case NEVER: return btnNever;
            default: throw new IllegalArgumentException("invalid tracking mode");
        }
    }

}
