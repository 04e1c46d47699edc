/*
 * Runs a three-step ViewFlipper flow that creates a circle or invites people to an existing one.
 * Step one takes a name and an optional avatar and is shown only in creation mode. Step two
 * selects contacts from a filterable list, showing each selected contact as a chip. Step three
 * edits each selected contact's phone and mail before sending. toggleContact keeps
 * adapter.contactIds, the contactViews chips and memberCount in step, and memberCount is checked
 * against a limit of 20. At the end the rows of invitationContainer are turned into
 * InvitationModel objects: in creation mode they go to CircleService together with a new
 * CircleModel, otherwise to InvitationService for existingCircle. All Rx subscriptions are
 * collected in one CompositeSubscription, which is cleared in onDestroy.
 */
package net.zalmevex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.fragments.AvatarPickerFragment;
import net.zalmevex.android.contacts.ContactsLoader;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.Others;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.ui.contact.ContactAdapter;
import net.zalmevex.android.ui.contact.InvitationElementView;
import net.zalmevex.android.ui.imagepicker.ImagePicker;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.widget.ContactChip;
import net.zalmevex.android.ui.widget.SimpleTextWatcher;
import net.zalmevex.android.ui.widget.imageview.RoundedImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.util.common.LanguageUtils;
import net.zalmevex.android.util.common.ShowKeyboardTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import net.zalmevex.android.logging.Logger;

public class NewCircleActivity extends BaseActivity {

    /**
     * IME action id that moves on to the next step.
     */
    private static final int EDITOR_ENTER_ACTION = EditorInfo.IME_ACTION_NEXT;

    /**
     * Tag used to find the retained picker fragment after recreation, so a second picker is not
     * added.
     */
    private static final String AVATAR_PICKER_TAG = "DistinctPickPictureFragmentForAvatar";

    /** Request code used to start the Add Contacts dialog */
    private static final int ADD_CONTACT_RESULT_CODE = 100;

    /**
     * Contact ids to re-select after the next contact reload; filled in onActivityResult and
     * consumed, then cleared, inside loadContacts.
     */
    private final List<Long> pendingContactIds = new ArrayList<>();

    /**
     * Resolved through get() only when a circle is actually created, like the invitation service
     * below.
     */
    @Inject
    Lazy<CircleService> circleCreatorProvider;

    @Inject
    Lazy<InvitationService> invitationSenderProvider;

    /**
     * Only isBeta() is used, to decide whether the SMS checkbox is visible.
     */
    @Inject
    AppConfig smsSupportChecker;
    @Inject
    Lazy<LocalyticsTracker> trackerProvider;

    @BindView(R.id.invitation_container)
    ViewGroup invitationContainer;

    @BindView(R.id.chk_send_sms)
    CheckBox chkSendSms;

    @BindView(R.id.edt_circle_name)
    EditText edtCircleName;

    @BindView(R.id.invite_flipper)
    ViewFlipper viewFlipper;

    @BindView(R.id.circle_avatar)
    RoundedImageView avatar;

    @BindView(R.id.circle_avatar_final)
    RoundedImageStoreImageView finalAvatar;

    @BindView(R.id.flow_layout)
    ViewGroup flowLayout;

    @BindView(R.id.listView)
    ListView listView;

    /**
     * Null until the first contact load delivers, and replaced with a new adapter on every reload.
     */
    ContactAdapter contactAdapter;

    /**
     * Chips of the selected contacts keyed by contact id; its values decide which rows step three
     * shows.
     */
    private HashMap<Long, ContactChip> contactViews;

    /**
     * Shared by the avatar upload callback, invitation sending and createCircle, which each
     * dismiss it when done.
     */
    LoadingDialog loadingDialog;

    AvatarPickerFragment pickPictureFragment;

    @BindView(R.id.searchView)
    EditText searchView;

    /**
     * Non-null once an image was picked; a non-null value routes finishing through the picker
     * fragment's upload instead of calling createCircle directly.
     */
    Bitmap avatarBitmap;

    /**
     * Starts at 1 and rises or falls by one per contact toggle. In invitation mode onCreate
     * replaces it with existing members plus pending invitations. For example, 3 members and 2
     * pending invitations give 5, so 15 more contacts reach 20 and a 16th is refused.
     */
    int memberCount = 1;

    /**
     * Boolean variable to pass information about circle creation or invitations.
     * true: Creation mode.
     * false: Invitation mode.
     */
    boolean creationMode = true;

    /**
     * Created in onCreate and cleared then nulled in onDestroy.
     */
    private CompositeSubscription subscriptions;

    /**
     * Set only in invitation mode, from the deep link's active group or the circle_id_extra extra.
     */
    private CircleModel existingCircle;

    /**
     * Launches the activity in "invitation" mode.
     */
    public static void start(Activity from, String circleId, int requestCode) {
        // The gate counts only the circle's users, so 19 users still open the screen while 20 show
        // a dialog instead.
        if (DataStore.from(from).getUsers(circleId).size() < 20) {
            Intent intent = new Intent(from, NewCircleActivity.class);
            // Both extras are read back in onCreate; a false creation flag starts the flow at the
            // contact step.
            intent.putExtra("extra_creation_mode", false);
            intent.putExtra("circle_id_extra", circleId);
            from.startActivityForResult(intent, requestCode);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(from, DialogHelper.getDialogTheme());
            builder.setTitle(R.string.attention);
            // The limit is passed as the text argument of the message format.
            String info = from.getString(R.string.invite_member_maximum_reached_message, "20");
            builder.setMessage(info);
            builder.setNeutralButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public final boolean isTrackedOnResume() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and injection must happen before
        // smsSupportChecker is read below.
        setContentView(R.layout.new_circle_activity);
        FamilonetApplication.from(this).sessionManager.inject(this);
        ButterKnife.bind(this);
        subscriptions = new CompositeSubscription();
        // Missing extra means creation mode.
        this.creationMode = getIntent().getBooleanExtra("extra_creation_mode", true);
        Uri data = getIntent().getData();
        // A deep link whose first path segment is invitemembers forces invitation mode for the
        // currently active group.
        if (data != null && data.getPathSegments().size() > 0 && TextUtils.equals(data.getPathSegments().get(0), "invitemembers")) {
            this.creationMode = false;
            existingCircle = DataStore.from(FamilonetApplication.from(this)).getActiveGroup();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // An explicit circle id overrides the active group chosen from a deep link.
        if (!creationMode && getIntent().hasExtra("circle_id_extra")) {
            String circleId = getIntent().getStringExtra("circle_id_extra");
            existingCircle = DataStore.from(FamilonetApplication.from(this)).getModel(circleId, CircleModel.class);
        }
        chkSendSms.setVisibility(smsSupportChecker.isBeta() ? View.VISIBLE : View.GONE);
        edtCircleName.addTextChangedListener(nameWatcher);
        edtCircleName.setOnEditorActionListener(editorActionListener);
        // The keyboard is requested 200 ms later, after the hidden-keyboard window mode set above
        // has been applied.
        edtCircleName.postDelayed(ShowKeyboardTask.create(this, edtCircleName), 200);
        // Only the visible child is measured, so the flipper's size follows the current step
        // rather than the largest one.
        viewFlipper.setMeasureAllChildren(false);
        finalAvatar.setSelectable(false);
        finalAvatar.setImageResource(R.drawable.default_avatar_group);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(CircleItemClickListener.create(this));
        searchView.setHint(creationMode ? R.string.invite_member_another : R.string.new_circle_searchview_hint_invite);
        // Both text fields share one watcher, which checks the shown step to choose between
        // refreshing the menu and filtering contacts.
        searchView.addTextChangedListener(nameWatcher);
        // After recreation the existing fragment is reused, and a new one is added only when none
        // is found under the tag.
        pickPictureFragment = (AvatarPickerFragment) getSupportFragmentManager().findFragmentByTag(AVATAR_PICKER_TAG);
        if (pickPictureFragment == null) {
            pickPictureFragment = AvatarPickerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(pickPictureFragment, AVATAR_PICKER_TAG).commit();
        }
        pickPictureFragment.profileImage = true;
        // Only creation mode installs the image callback and the avatar click handler; invitation
        // mode never uploads an avatar.
        if (creationMode) {
            pickPictureFragment.listener = new AvatarPickerFragment.ImageCallback() {
                @Override
                public final void onUriPicked(Uri uri) {
                    if (uri != null) {
                        try {
                            // The same scaled bitmap is shown on both avatar views; any load
                            // failure is logged and the previous image stays.
                            avatarBitmap = ImagePicker.loadScaledBitmap(NewCircleActivity.this, uri);
                            avatar.setImageBitmap(avatarBitmap);
                            finalAvatar.setImageBitmap(avatarBitmap);
                        } catch (Exception e) {
                            Logger.logException(e, e.getMessage());
                        }
                    }
                }

                @Override
                public final void onImageUploaded(ImageModel imageModel, FamilonetException error) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    if (error != null) {
                        ErrorHandler.showError(NewCircleActivity.this, error);
                    } else {
                        createCircle(edtCircleName.getText().toString(), imageModel.getId());
                    }
                }
            };
            avatar.setOnClickListener(view -> pickPictureFragment.showPickerDialog());
        }
        if (!creationMode) {
            // Invitation mode starts on the contact step, index 1, skipping the name step.
            viewFlipper.setDisplayedChild(1);
            if (existingCircle != null && !TextUtils.isEmpty(existingCircle.getImg())) {
                this.finalAvatar.setVisibility(View.VISIBLE);
                ImageUtil.getInstance(this).loadWithId(existingCircle.getImg())
                        .withDefault(R.drawable.default_avatar_group)
                        .thumbSize()
                        .into(finalAvatar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // The up button is shown unless the caller passed extra-hideupbutton as true.
        if (!getIntent().getBooleanExtra("extra-hideupbutton", false)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        updateTitle();
        // The map must exist before loadContacts, because the load callback may call
        // toggleContact.
        this.contactViews = new HashMap<>();
        loadContacts();
        if (existingCircle != null) {
            // Pending outgoing invitations count toward the limit just like current members.
            this.memberCount = DataStore.from(FamilonetApplication.from(this)).getUsers(existingCircle.getId()).size() +
                               DataStore.from(FamilonetApplication.from(this)).getOutgoingInvitations(existingCircle.getId()).size();
        }
    }

    /**
     * Static entry point that just triggers a reload.
     */
    static void refreshContacts(NewCircleActivity activity) {
        activity.loadContacts();
    }

    private void loadContacts() {
        // Results arrive on the main thread, where the adapter and list are replaced; load errors
        // are only logged.
        Subscription subscription = ContactsLoader.loadContacts(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contacts -> {
                    supportInvalidateOptionsMenu();
                    contactAdapter = new ContactAdapter(this, contacts);
                    listView.setAdapter(contactAdapter);
                    List<ContactAdapter.ContactRow> rows = contactAdapter.rows;
                    // Pending ids are re-selected through toggleContact, which also recreates
                    // their chips and increments memberCount.
                    for (int i = 0; i < rows.size(); i++) {
                        if (pendingContactIds.contains(rows.get(i).contact.contactId)) {
                            toggleContact(i);
                        }
                    }
                    // Cleared so that a later reload does not select the same contacts again.
                    pendingContactIds.clear();
                }, error -> Logger.logException(error, error.getMessage()));
        subscriptions.add(subscription);
    }

    private final TextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
            // On step one typing only refreshes the menu; on step two it filters the contact list,
            // once an adapter exists.
            if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_1) {
                supportInvalidateOptionsMenu();
            } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2 && contactAdapter != null) {
                contactAdapter.getFilter().filter(s);
            }
        }

    };

    private final TextView.OnEditorActionListener editorActionListener =
            (textView, actionId, keyEvent) -> onEditorAction(actionId);

    /**
     * Only the next action advances, and only with a valid name; returning false leaves the
     * default editor handling in place.
     */
    final boolean onEditorAction(int actionId) {
        if (actionId == EDITOR_ENTER_ACTION) {
            if (validateName()) {
                goNext();
            }
        }
        return false;
    }

    /**
     * Step one uses a first-circle title when no circles are stored; in creation mode step two
     * shows the typed circle name.
     */
    private void updateTitle() {
        if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_1) {
            if (DataStore.from(FamilonetApplication.from(this)).getCircleList().size() == 0) {
                setTitle(R.string.new_circle_title_first);
            } else {
                setTitle(creationMode ? R.string.new_circle_title_new : R.string.new_circle_title_invite);
            }
        } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2) {
            setTitle(creationMode ? edtCircleName.getText().toString() : getString(R.string.new_circle_title_invite));
        } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_3) {
            setTitle(R.string.new_circle_send_invitations_title);
        }
    }

    /**
     * Checks only in creation mode. The trimmed name must be non-empty and at most 25 characters,
     * so "  Family  " passes as 6 characters while a 26-character name is rejected.
     */
    private boolean validateName() {
        if (creationMode) {
            String circleName = edtCircleName.getText().toString().trim();
            if (TextUtils.isEmpty(circleName)) {
                edtCircleName.setError(getString(R.string.new_circle_title_error_msg));
                return false;
            } else if (circleName.length() > 25) {
                edtCircleName.setError(getString(R.string.new_circle_title_max_length_error_msg));
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the search text first, which through nameWatcher resets the list filter.
     */
    final void onItemClicked(int position) {
        searchView.setText("");
        // Selecting another contact must not exceed the circle's member limit
        if (!contactAdapter.rows.get(position).contact.selected && memberCount + 1 > 20) {
            Toast.makeText(NewCircleActivity.this,
                    getString(R.string.create_circle_maximum_member_reached_message, 20),
                    Toast.LENGTH_SHORT).show();
        } else {
            toggleContact(position);
        }
    }

    /**
     * Flips the row's selected flag, then updates adapter.contactIds, the chip in flowLayout,
     * contactViews and memberCount to match, and refreshes the menu.
     */
    private void toggleContact(int position) {
        ContactAdapter adapter = contactAdapter;
        boolean selected = adapter.rows.get(position).contact.toggleSelected();
        if (selected) {
            adapter.contactIds.add(Long.valueOf(adapter.rows.get(position).contact.contactId));
        } else {
            adapter.contactIds.remove(Long.valueOf(adapter.rows.get(position).contact.contactId));
        }
        adapter.notifyDataSetChanged();
        Contact contact = contactAdapter.getRow(position).contact;
        // Looked up before the branch but used only when deselecting, to remove the existing chip.
        ContactChip contactView = contactViews.get(contact.contactId);

        if (selected) {
            ContactChip chip = new ContactChip(this);
            // The chip can outlive the adapter it came from, because loadContacts replaces
            // contactAdapter. The callback therefore searches the current rows by contact id and
            // does nothing when no row matches.
            ValueCallback<Contact> callback = removedContact -> {
                // Find the row of the removed contact and deselect it
                ContactAdapter currentAdapter = contactAdapter;
                long removedId = removedContact.contactId;
                int index = -1;
                for (int i = 0; i < currentAdapter.rows.size(); i++) {
                    if (currentAdapter.rows.get(i).contact.contactId == removedId) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    toggleContact(index);
                }
            };
            chip.contact = contact;
            chip.nameText.setText(contact.displayName);
            // The chip photo is loaded from the contacts provider entry for this contact id.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
            ImageUtil.getInstance(chip.getContext()).loadWithUrl(uri).into(chip.photoImage);
            chip.dismissButton.setOnClickListener(view -> callback.accept(contact));
            contactViews.put(contact.contactId, chip);
            flowLayout.addView(chip);
            memberCount++;
        } else {
            flowLayout.removeView(contactView);
            contactViews.remove(Long.valueOf(contact.contactId));
            memberCount--;
        }
        // Refreshed so that next and skip reflect whether any contact is now selected.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_circle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Skip shows only in creation mode on step two with nothing selected. Next shows on step
        // one, or on step two once something is selected. Send shows on step three, and add
        // contact shows on step two.
        boolean hasMembers = contactAdapter != null && !contactAdapter.contactIds.isEmpty();
        menu.findItem(R.id.menu_skip).setVisible(!hasMembers && creationMode &&
                                                 viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2);
        menu.findItem(R.id.menu_next).setVisible(viewFlipper.getCurrentView().getId() == R.id.new_circle_view_1 ||
                                                 (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2 && hasMembers));
        menu.findItem(R.id.menu_send).setVisible(viewFlipper.getCurrentView().getId() == R.id.new_circle_view_3);
        menu.findItem(R.id.menu_add_contact).setVisible(viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_next:
                // validateName passes trivially outside creation mode, so there next just
                // advances.
                if (validateName()) {
                    goNext();
                }
                break;
            case R.id.menu_send:
                goNext();
                break;
            case R.id.menu_add_contact:
                // Opens the platform contact editor; the extra asks it to return here after
                // saving.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivityForResult(intent, ADD_CONTACT_RESULT_CODE);
                break;
            case R.id.menu_skip:
                // Skip is only visible on step two, where invitationContainer has no rows because
                // navigateBack clears them when leaving step three, so the circle is created
                // without invitations.
                if (avatarBitmap != null) {
                    // This path will call createCircle through callback in the fragment
                    pickPictureFragment.setImagePathAndSave(null);
                } else {
                    createCircle(edtCircleName.getText().toString(), null);
                }
                break;
            case android.R.id.home:
                navigateBack();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* onActivityResult receives a info about the contact the user chose to
         * add when he  returns from the addContact activity. The new contact is added to
         * pendingContactIds and should be automatically selected when the data is loaded in loadContacts().
         */
        if (requestCode == ADD_CONTACT_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // Chips are removed and their count subtracted, because loadContacts will
                // re-select every pending id and increment memberCount again. For example, 4 with
                // 3 chips drops to 1, and reloading 3 old ids plus the new one brings it to 5.
                this.memberCount -= this.contactViews.size();
                this.contactViews.clear();
                flowLayout.removeAllViews();
                this.pendingContactIds.clear();
                this.pendingContactIds.addAll(contactAdapter.contactIds);
                // The new contact's id is taken from the last path segment of the returned URI.
                // Any failure here is logged, and the reload still runs.
                this.pendingContactIds.add(Long.valueOf(data.getData().getLastPathSegment()));
            } catch (Exception exception) {
                Logger.logException(exception, exception.getMessage());
            }
            loadContacts();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A direction of 1 slides forward, in from the right; any other value slides backward.
     */
    private void animateFlip(int direction) {
        Context context = viewFlipper.getContext();
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                direction == 1 ? R.anim.slide_in_right : android.R.anim.slide_in_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                direction == 1 ? R.anim.slide_out_left : android.R.anim.slide_out_right));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes pending loads and sends, so their callbacks no longer reach the
        // destroyed activity.
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Step two in creation mode returns to step one. Step three returns to step two after removing
     * its rows so populateInvitations can rebuild them. Anything else, including step two in
     * invitation mode, cancels and finishes. The result is always true.
     */
    private boolean navigateBack() {
        boolean result = true;
        if (creationMode && viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2) {
            animateFlip(-1);
            viewFlipper.setDisplayedChild(0);
            supportInvalidateOptionsMenu();
            updateTitle();
        } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_3) {
            invitationContainer.removeAllViews();
            animateFlip(-1);
            viewFlipper.setDisplayedChild(1);
            supportInvalidateOptionsMenu();
            updateTitle();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return result;
    }

    private void goNext() {
        // Hide the soft keyboard once the current step has been handled
        new Handler().postDelayed(() -> ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS), 0);
        // Posted to run after the current message has been handled.
        if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_1) {
            animateFlip(1);
            viewFlipper.setDisplayedChild(1);
            // Leaving step one records a group-created event with the total stored users minus
            // one, for example 5 users giving 4, and a group count of 0.
            AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);
            try {
                JSONObject attributes = new JSONObject();
                attributes.put("Connection count total", analytics.dataStore.getAllUsers().size() - 1);
                attributes.put("Connection count group", 0);
                analytics.trackEvent("Group created", attributes);
                analytics.updateUserProfile(analytics.dataStore.getCurrentUser());
            } catch (JSONException e) {
                Logger.logException(e, e.getMessage());
            }
        } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_2) {
            animateFlip(1);
            // Rows for step three are built from the chips when entering it.
            viewFlipper.setDisplayedChild(2);
            populateInvitations();
        } else if (viewFlipper.getCurrentView().getId() == R.id.new_circle_view_3) {
            // Phone details are rebuilt only for rows that need a phone, while mail is rebuilt for
            // every row. A row fails when a required phone did not build, or when mail was typed
            // but did not build; empty mail is accepted. Any failing row stops the send and the
            // step stays.
            boolean everythingOk = true;
            for (int i = 0; i < invitationContainer.getChildCount(); i++) {
                InvitationElementView invitation = (InvitationElementView) invitationContainer.getChildAt(i);
                if (invitation.needsPhone) {
                    invitation.phoneInformation = invitation.buildInformation(invitation.phoneInput, false);
                }
                invitation.mailInformation = invitation.buildInformation(invitation.mailInput, true);
                if ((invitation.needsPhone && invitation.phoneInformation == null) ||
                    !TextUtils.isEmpty(invitation.mailInput.getText()) && invitation.mailInformation == null) {
                    everythingOk = false;
                }
            }
            if (everythingOk) {
                if (creationMode) {
                    if (avatarBitmap != null) {
                        // This path will call createCircle through callback in the fragment
                        pickPictureFragment.setImagePathAndSave(null);
                    } else {
                        createCircle(edtCircleName.getText().toString(), null);
                    }
                } else {
                    loadingDialog = LoadingDialog.show(this);
                    CircleModel circle = existingCircle;
                    // Success finishes with RESULT_OK; failure only shows a toast and leaves the
                    // step open for another try.
                    VoidCallback onSent = () -> {
                        loadingDialog.dismissSafely();
                        setResult(RESULT_OK);
                        finish();
                    };
                    VoidCallback onFailed = () -> {
                        loadingDialog.dismissSafely();
                        Toast.makeText(NewCircleActivity.this,
                                R.string.new_circle_invitations_not_sent, Toast.LENGTH_SHORT).show();
                    };
                    // The inner send subscription is added to the same composite so that onDestroy
                    // also cancels it.
                    subscriptions.add(buildInvitations(circle).subscribe(list -> subscriptions.add(invitationSenderProvider.get()
                            .sendInvitations(list, chkSendSms.isChecked(), onSent, onFailed))));
                }
            }
        }
        updateTitle();
        supportInvalidateOptionsMenu();
    }

    /**
     * Adds one invitation row per chip, in the map's iteration order rather than selection order;
     * every row after the first gets a top margin.
     */
    private void populateInvitations() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberRegionModel phoneNumberRegionModel = PhoneRegionUtils.getNetworkRegion(this);

        boolean firstRow = true;
        for (ContactChip contactChip : contactViews.values()) {
            InvitationElementView invitationElementView = new InvitationElementView(this);
            Contact contact = contactChip.getContact();
            contact.buildInformations(phoneUtil, phoneNumberRegionModel, this);
            invitationElementView.setContact(contact);

            if (!firstRow) {
                // Every row after the first gets some margin above it
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.spacing_intermediate), 0, 0);
                invitationElementView.setLayoutParams(params);
                invitationContainer.addView(invitationElementView, params);
            } else {
                invitationContainer.addView(invitationElementView);
                firstRow = false;
            }
        }
    }

    /**
     * Wrapped in a Single on the main thread because building the models reads invitation views.
     */
    private Single<List<InvitationModel>> buildInvitations(CircleModel circle) {
        return Single.fromCallable(() -> createInvitationModels(circle))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    static List<InvitationModel> createCircleFromModel(NewCircleActivity activity, CircleModel circle) {
        return activity.createInvitationModels(circle);
    }

    /**
     * Each row's active mail and phone details, plus any typed mail or phone that built, become
     * one model. The model carries the sender, the circle's id, title and image, the install id,
     * the default locale's country and the language. With no current user the result is an empty
     * list.
     */
    private List<InvitationModel> createInvitationModels(CircleModel circle) {
        List<InvitationModel> invitations = new ArrayList<>();
        UserModel currentUser = DataStore.from(FamilonetApplication.from(this)).getCurrentUser();
        if (currentUser != null) {
            for (int i = 0; i < invitationContainer.getChildCount(); i++) {
                InvitationElementView invitation = (InvitationElementView) invitationContainer.getChildAt(i);
                List<String> phones = new ArrayList<>();
                List<String> mails = new ArrayList<>();
                for (Contact.ContactInformation information : invitation.getActiveContactInformations()) {
                    if (information.getType() == Contact.InformationType.Mail) {
                        mails.add(information.getInformation());
                        continue;
                    }
                    if (information.getType() == Contact.InformationType.Phone) {
                        phones.add(information.getInformation());
                    }
                }
                if (invitation.getMailInformation() != null) {
                    mails.add(invitation.getMailInformation().getInformation());
                }
                if (invitation.getPhoneInformation() != null) {
                    phones.add(invitation.getPhoneInformation().getInformation());
                }
                InvitationModel invitationModel = new InvitationModel(currentUser.getId(), currentUser.getName(),
                        currentUser.getAvatarId(), currentUser.getEmail(),
                        phones.toArray(new String[phones.size()]),
                        mails.toArray(new String[mails.size()]), invitation.getContact().displayName, circle.getId(),
                        circle.getTitle(), circle.getImg(), new ArrayList<>(), trackerProvider.get().getInstallId());
                invitationModel.setRegion(Locale.getDefault().getCountry());
                invitationModel.setLang(LanguageUtils.getLanguage());
                invitations.add(invitationModel);
            }
            // In invitation mode every invitee also gets the circle's other members and its
            // pending invitees. For example, inviting A and B into a circle holding me, C and
            // pending D gives A the names C, D, then B.
            if (!creationMode) {
                // Tell every invitee about the members and pending invitations of the existing circle
                List<Others> others = new ArrayList<>();
                for (UserModel user : DataStore.from(this).getUsers(circle.getId())) {
                    if (!TextUtils.equals(user.getId(), currentUser.getId())) {
                        others.add(new Others(user.getName()));
                    }
                }
                for (InvitationModel outgoing : DataStore.from(this).getOutgoingInvitations(circle.getId())) {
                    others.add(new Others(outgoing.getName()));
                }
                for (InvitationModel invitationModel : invitations) {
                    invitationModel.addOther(others);
                }
            }
            // Each invitee then gets the names of all other invitees in this batch, but not its
            // own.
            for (InvitationModel invitationModel : invitations) {
                for (InvitationModel otherModel : invitations) {
                    if (otherModel != invitationModel) {
                        invitationModel.addOther(new Others(otherModel.getName()));
                    }
                }
            }
        } else {
            // An empty list means nothing is sent along with the circle.
            invitations = Collections.emptyList();
        }
        return invitations;
    }

    static void logError(Throwable error) {
        Logger.logError(error, error.getMessage());
    }

    /**
     * Shows the loading dialog and builds the circle from the trimmed name and optional avatar id.
     * The invitations come from the current step-three rows; both go to CircleService. Success
     * finishes with RESULT_OK and the new circleId extra. The second callback shows a
     * cannot-create error, and the third shows an invitations-not-sent toast; both leave the
     * activity open. Errors while building the invitations go to ErrorLogAction.
     */
    final void createCircle(String name, String avatarId) {
        loadingDialog = LoadingDialog.show(this);
        CircleModel circle = new CircleModel(name.trim(), avatarId);
        subscriptions.add(buildInvitations(circle).subscribe(list ->
                        subscriptions.add(circleCreatorProvider.get().createCircle(circle, list,
                                newCircleId -> {
                                    loadingDialog.dismissSafely();
                                    setResult(RESULT_OK, new Intent().putExtra("circleId", newCircleId));
                                    finish();
                                }, () -> {
                                    loadingDialog.dismissSafely();
                                    ErrorHandler.showError(NewCircleActivity.this,
                                            new FamilonetException(getString(R.string.error_cannot_create_circle)));
                                }, () -> {
                                    loadingDialog.dismissSafely();
                                    Toast.makeText(NewCircleActivity.this,
                                            R.string.new_circle_invitations_not_sent, Toast.LENGTH_SHORT).show();
                                })
                        ), ErrorLogAction.getInstance()));
    }
}
