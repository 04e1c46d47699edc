/*
 * Builds and sends a check-in, either at a chosen public place or at a bare coordinate, with an
 * optional note, picture and company members. newInstance packs place, coordinates and accuracy
 * into the arguments Bundle, and onCreate reads them back. onCreateView wires the views and reads
 * the active group and current user. Pressing check-in with a picture first calls saveImage, and
 * the flow resumes in onImageReady; without a picture the model is built at once. Both paths end
 * in submitCheckin, which runs CreateCheckinTask off the main thread. On success it may apply the
 * default tracking mode, refreshes the circle data, and then finishes the activity with RESULT_OK.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.checkin.AddPersonDialog;
import net.zalmevex.android.ui.checkin.PublicPlace;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.SubscriptionUtils;
import net.zalmevex.android.util.TrackingModeUpdateTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CheckinFragment extends PickPictureFragment implements View.OnClickListener, AddPersonDialog.MembersSelectedListener {

    public static final String TAG = CheckinFragment.class.getName();

    private EditText annotationEdit;
    private View addPictureButton;
    private View imageContainer;
    private ImageView croppedImage;
    private TextView withMemberText;
    private LoadingDialog loadingDialog;
    /**
     * Tracking mode offered in place of "never". It is fixed in onCreateView and applied after a
     * successful check-in only when the prompt was shown and its box is ticked.
     */
    private String defaultTrackingMode;
    private UserModel currentUser;
    private CheckBox trackingModeCheckbox;
    /**
     * Set to true only when the tracking-mode prompt is made visible; onPostExecute reads it
     * together with the checkbox state.
     */
    private boolean trackingModeChanged = false;

    /**
     * Ids of members chosen as company. onMembersSelected replaces the whole list, and the current
     * list is handed to AddPersonDialog on each open.
     */
    private ArrayList<String> withMemberIds;
    private String groupId;
    private PublicPlace place;
    /**
     * Coordinates from the arguments; createCheckinModel takes the place's coordinate instead
     * wherever one of these is NaN.
     */
    private double lat;
    private double lng;
    private int accuracy;
    /**
     * Refresh subscription started after a successful check-in; it is released quietly in
     * onDestroy.
     */
    private Subscription subscription;


    /**
     * Values go into the arguments Bundle rather than fields so a recreated fragment still has
     * them; onCreate reads them back under the same keys.
     */
    public static CheckinFragment newInstance(PublicPlace place, double lat, double lng, int accuracy) {
        CheckinFragment fragment = new CheckinFragment();
        Bundle args = new Bundle();
        args.putParcelable("place", place);
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putInt("accuracy", accuracy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written in newInstance, or the Bundle returns defaults such as
        // 0.
        accuracy = getArguments().getInt("accuracy");
        place = getArguments().getParcelable("place");
        lat = getArguments().getDouble("lat");
        lng = getArguments().getDouble("lng");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.concrete_checkin,
                container, false);

        // The group active when the view is built is used for the check-in, the tracking-mode
        // lookup and the image upload.
        groupId = DataStore.from(getContext()).getActiveGroupId();
        // The selection is reset each time the view is recreated.
        withMemberIds = new ArrayList<>();

        TextView subtitle = (TextView) view.findViewById(R.id.location_subtitle);
        // With a place, its name and address are shown; otherwise the subtitle shows the accuracy
        // formatted into a string resource.
        if (place != null) {
            ((TextView) view.findViewById(R.id.location_title)).setText(place.name);
            subtitle.setText(place.address);
        } else {
            subtitle.setText(getString(R.string.checkin_location_accuracy, accuracy));
        }
        withMemberText = (TextView) view.findViewById(R.id.txt_with_member);
        imageContainer = view.findViewById(R.id.image_container);

        annotationEdit = (EditText) view.findViewById(R.id.edt_checkin_annotation);
        ((ImageView) view.findViewById(R.id.checkin_img_placeholder)).setOnClickListener(this);
        croppedImage = (ImageView) view.findViewById(R.id.cropped_image);
        addPictureButton = view.findViewById(R.id.checkin_button_add_picture);
        addPictureButton.setOnClickListener(this);

        view.findViewById(R.id.bottom_bar_button_checkin).setOnClickListener(this);
        view.findViewById(R.id.checkin_button_add_person).setOnClickListener(this);
        view.findViewById(R.id.btn_remove_image).setOnClickListener(this);

        actionBarTitleRes = R.string.actionbar_title_save;

        trackingModeCheckbox = (CheckBox) view.findViewById(R.id.checkin_tracking_mode_checkbox);
        currentUser = getDataStore().getCurrentUser();
        defaultTrackingMode = "anytime";
        // The prompt appears only when there are incoming requests, a current user exists, and
        // that user's mode for the active group is "never".
        if (!getDataStore().getIncomingRequests(false).isEmpty() && currentUser != null && TextUtils.equals(currentUser.getTrackingMode(groupId), "never")) {
            view.findViewById(R.id.checkin_tracking_mode_container).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.checkin_txt_tracking_mode)).setText(getString(R.string.tracking_mode_set_to_default, getActivity().getString(UserModel.TrackingMode.fromString(defaultTrackingMode).getString())));
            trackingModeChanged = true;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtils.unsubscribeQuietly(subscription);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id; clicks from any other view are ignored.
        if (view.getId() == R.id.checkin_button_add_person) {
            AddPersonDialog addPersonDlg = new AddPersonDialog();
            Bundle args = new Bundle();
            // The current selection is passed in, and this fragment is set as the dialog's target
            // with request code 1.
            args.putStringArrayList("with_member_ids", withMemberIds);
            addPersonDlg.setTargetFragment(this, 1);
            addPersonDlg.setArguments(args);
            addPersonDlg.show(getActivity().getSupportFragmentManager(), "CheckinAddPersonDialog");
        } else if (view.getId() == R.id.checkin_button_add_picture) {
            showPickerDialog();
        } else if (view.getId() == R.id.checkin_img_placeholder) {
            showPickerDialog();
        } else if (view.getId() == R.id.btn_remove_image) {
            // Reverses onImageSelected: clears the stored URI and swaps the image container back
            // for the add button.
            clearImage();
            imageContainer.setVisibility(View.GONE);
            addPictureButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.bottom_bar_button_checkin) {
            // With a picture, the upload comes first and the check-in is sent later from
            // onImageReady; without one, the check-in is sent now with the accuracy set.
            if (getImageUri() != null) {
                saveImage(getImageUri(), true, groupId);
            } else {
                LocationModel location = createCheckinModel();
                location.setAccuracy(accuracy);
                submitCheckin(location);
            }
        }
    }

    private void submitCheckin(LocationModel locationModel) {
        // The loading dialog shown here is the one CreateCheckinTask.onPostExecute cancels.
        loadingDialog = LoadingDialog.show(getActivity());
        locationModel.setType("checkin");
        // From Honeycomb on, the thread-pool executor lets this task run alongside other
        // AsyncTasks instead of queuing on the serial default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CreateCheckinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationModel);
        } else {
            new CreateCheckinTask().execute(locationModel);
        }
    }

    private LocationModel createCheckinModel() {
        // The note is trimmed, and a blank one becomes null; for example "  hi " gives "hi" and "
        // " gives null.
        String annotation = null;
        if (!TextUtils.isEmpty(annotationEdit.getText().toString().trim())) {
            annotation = annotationEdit.getText().toString().trim();
        }
        // Speeds are 0. Place name, id and address are filled only when a place exists.
        LocationModel location = LocationModel.createCheckInModel(getDataStore().getCurrentUser().getId(),
                getDataStore().getCurrentUser().getName(),
                Double.isNaN(lng) ? place.longitude : lng,
                Double.isNaN(lat) ? place.latitude : lat,
                0f, 0f,
                accuracy,
                annotation,
                place != null ? place.name : null,
                place != null ? place.placeId : null,
                new String[]{groupId});
        if (place != null) {
            location.setAddress(place.address);
        }
        // Company is set only for a non-empty selection, so a check-in without members carries
        // none.
        if (withMemberIds != null && withMemberIds.size() > 0) {
            location.setCompany(withMemberIds.toArray(new String[withMemberIds.size()]));
        }
        return location;
    }

    @Override
    protected final void onImageSelected(Uri imageUri) {
        // The image is sized from the add button's width before that button is hidden; a width of
        // 400 px gives 400 x 280.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(addPictureButton.getWidth(), (int) (addPictureButton.getWidth() * 0.7));
        croppedImage.setLayoutParams(params);
        croppedImage.setImageURI(imageUri);
        addPictureButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        setImageUri(imageUri);
    }

    @Override
    protected final void onImageReady(ImageModel value, Bitmap resizedBitmap, FamilonetException error) {
        // Runs after the upload. The image is attached only when a value came back, so a failed
        // upload still sends the check-in without a picture.
        LocationModel locationModel = createCheckinModel();
        if (value != null) {
            value.removeDataForEmbedding();
            locationModel.setImage(value);
        }
        // Unlike createCheckinModel, this sets company even for an empty selection, giving an
        // empty array.
        locationModel.setCompany(withMemberIds.toArray(new String[withMemberIds.size()]));
        submitCheckin(locationModel);
    }

    private void updateWithMembersText() {
        // The "with" prefix appears only when members are chosen. Each name is looked up in the
        // data store and followed by ", ", and the last two characters are then cut; Ann and Bo
        // give the prefix plus "Ann, Bo".
        String membersText = withMemberIds.isEmpty() ? "" : getString(R.string.checkin_concrete_with);
        for (String member : withMemberIds) {
            membersText += getDataStore().getModel(member, UserModel.class).getName() + ", ";
        }
        if (membersText.length() > 1) {
            membersText = membersText.substring(0, membersText.length() - 2);
        }
        // An empty selection leaves the string empty, so the question prompt is shown instead.
        if (TextUtils.isEmpty(membersText)) {
            withMemberText.setText(R.string.checkin_company_question);
        } else {
            withMemberText.setText(membersText);
        }
    }

    @Override
    public final void onMembersSelected(List<String> members) {
        // The list is copied, so later changes to the caller's list do not reach this fragment.
        withMemberIds = new ArrayList<>(members);
        updateWithMembersText();
    }


    /**
     * Inner task that reads the fragment's fields. error is written on the background thread and
     * read in onPostExecute.
     */
    private final class CreateCheckinTask extends AsyncTask<LocationModel, Void, Boolean> {
        private FamilonetException error;

        @Override
        protected Boolean doInBackground(LocationModel... params) {
            return sendCheckin(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is cancelled before the attachment check, so it closes even when the
            // fragment has left its activity.
            loadingDialog.cancel();
            isImageUnchanged();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (success) {
                    if (trackingModeChanged && trackingModeCheckbox.isChecked()) {
                        Map<String, String> updatedGroupSettingsMap = new HashMap<>();
                        // The map holds the group id and the user's current mode for it, and is
                        // passed with the default mode to applyTrackingMode.
                        updatedGroupSettingsMap.put(groupId, currentUser.getTrackingMode(groupId));
                        TrackingModeUpdateTask.applyTrackingMode(updatedGroupSettingsMap, defaultTrackingMode, getActivity(), false);
                    }
                    getDataStore().getCurrentUser().setAlert(false);
                    // The activity is captured locally and finished only after the refresh
                    // completes on the main thread.
                    subscription = circleDataSource.refresh().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    });
                } else if (error != null) {
                    ErrorHandler.showError(activity, error);
                }
            }
        }

        /**
         * Sends only the first location. A 401 causes one re-authentication and one retry, and any
         * failure of that retry is stored. Success also stores the connectivity alert flag as
         * "false".
         */
        private Boolean sendCheckin(LocationModel... locations) {
            try {
                getFamilonet().createCheckin(locations[0]);
            } catch (FamilonetException.E401 e) {
                try {
                    FamilonetAuthenticationHelper.authenticate(FamilonetAuthenticationHelper.AuthenticationBundle.build(FamilonetApplication.from(getContext())), getFamilonet(), true);
                    getFamilonet().createCheckin(locations[0]);
                } catch (FamilonetException e2) {
                    error = e2;
                    return false;
                }
            } catch (FamilonetException e) {
                error = e;
                return false;
            }
            getDataStore().saveSetting("connectivity_alert_flag", "false");
            return true;
        }
    }

}
