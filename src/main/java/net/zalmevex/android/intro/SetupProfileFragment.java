/*
 * Collects a name, an optional email and an avatar for a new account, registers it with the
 * backend, then syncs the avatar and invitations before telling the host activity that setup is
 * complete. On creation it reads the authentication model from its arguments, injects dependencies
 * and starts a loader for the device owner's profile photo, which becomes the initial avatar.
 * submit validates input and starts RegistrationTask, which registers, adds the account, runs
 * ProfileSyncTask's work inline, then stores the user and settings and requests a settings update
 * whose callbacks lead to onRegistrationFinished. The submitting flag, shared with both listener
 * classes and both tasks, blocks repeated submissions while work is running.
 */
package net.zalmevex.android.intro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fragments.AvatarPickerFragment;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.ui.imagepicker.ImagePicker;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.LanguageUtils;

import org.json.JSONException;

import timber.log.Timber;

public final class SetupProfileFragment extends AvatarPickerFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Key under which newInstance stores the authentication model; onCreate reads it back from the
   * arguments.
   */
  private static final String KEY_AUTHENTICATION_MODEL = "KEY_AUTHENTICATION_MODEL";

  private EditText nameInput;
  private EditText emailInput;
  /**
   * Set by submit from the trimmed input, null when left empty, and read by RegistrationTask when
   * it builds the user.
   */
  private String email;
  private RoundedImageView avatarView;
  private LoadingDialog progressDialog;
  private AuthenticationModel authModel;
  private SetupProfileCallback callback;
  /**
   * Set by the upload callback; RegistrationTask hands it to ProfileSyncTask, so when no upload
   * has finished before registration it is null and no avatar update is sent.
   */
  private ImageModel avatarModel;
  /**
   * Package-visible so EditorActionSubmitListener can read it; set true when either task starts
   * and set false when ProfileSyncTask finishes or registration fails.
   */
  boolean submitting = false;

  public static SetupProfileFragment newInstance(AuthenticationModel authModel) {
    SetupProfileFragment fragment = new SetupProfileFragment();
    Bundle args = new Bundle();
    args.putParcelable(KEY_AUTHENTICATION_MODEL, authModel);
    fragment.setArguments(args);
    return fragment;
  }

  public interface SetupProfileCallback {
    void onProfileSetupComplete();
  }

  @Inject SettingsRepository accountManager;

  /**
   * Installed as the inherited listener in onCreateView; it records each uploaded image and, for
   * an account that already exists, syncs it right away.
   */
  private final ImageCallback avatarListener = new ImageCallback() {
    @Override
    public void onUriPicked(Uri imageUri) {
    }

    @Override
    public void onImageUploaded(ImageModel imageModel, FamilonetException error) {
      avatarModel = imageModel;

      // For a new account nothing is sent here; the stored avatarModel goes out later through
      // RegistrationTask's inline sync.
      if (authModel.accountExists()) {
        // user already registered and logged in, just save profile to backend
        final ProfileSyncTask profileTask = new ProfileSyncTask(imageModel);
        profileTask.execute();
      }
    }
  };

  private final TextView.OnEditorActionListener editorActionListener = EditorActionSubmitListener.create(this);
  private final View.OnClickListener avatarClickListener = AvatarClickListener.create(this);

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Checking the host on attach makes a missing callback fail at once instead of when setup
    // completes.
    if (context instanceof SetupProfileCallback) {
      callback = (SetupProfileCallback) context;
    } else {
      throw new IllegalStateException("Host have to implement SetupProfileCallback");
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (getArguments().containsKey(KEY_AUTHENTICATION_MODEL)) {
      authModel = getArguments().getParcelable(KEY_AUTHENTICATION_MODEL);
    }
    FamilonetApplication.from(getActivity()).sessionManager.inject(this);
    // Uses the activity's loader manager with id 0; the profile photo arrives in onLoadFinished.
    getActivity().getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.registration_setup_profile, container, false);
    // The same view is both the click target for picking an avatar and the place where the
    // thumbnail is shown.
    root.findViewById(R.id.registration_avatar).setOnClickListener(avatarClickListener);
    avatarView = (RoundedImageView) root.findViewById(R.id.registration_avatar);
    nameInput = (EditText) root.findViewById(R.id.register_name);
    emailInput = (EditText) root.findViewById(R.id.register_mail);
    emailInput.setOnEditorActionListener(editorActionListener);

    // try and get the google email if available..
    final AccountManager manager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
    // The first Google account's name only prefills the email field; the user can still edit or
    // clear it before submitting.
    final Account[] gmailAccounts = manager.getAccountsByType("com.google");
    final Account account = gmailAccounts.length > 0 ? gmailAccounts[0] : null;
    if (null != account) emailInput.setText(account.name);

    final android.support.v7.app.ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle(R.string.register_title);
      supportActionBar.show();
      // actionBarTitleRes, profileImage and listener are inherited from AvatarPickerFragment and
      // are configured here once the view exists.
      actionBarTitleRes = R.string.actionbar_title_save;
    } else {
      throw new RuntimeException("this fragment needs an ActionBar");
    }
    profileImage = true;
    listener = avatarListener;

    return root;
  }

  @Override public void onResume() {
    super.onResume();
    // Focusing the name field and asking for the soft keyboard on every resume lets the user start
    // typing at once.
    nameInput.requestFocus();
    final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.setup_profile, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.send:
        if (!submitting) submit();
        break;
    }
    // Returns false even after handling send, so the menu event is not reported as consumed.
    return false;
  }

  /**
   * The trimmed name must hold 1 to 35 characters; a 36-character name shows the max-length error
   * with 35 filled in. Email is optional but must pass AppUtils.isValidEmail when present. Each
   * validation failure returns before any task starts, leaving submitting unchanged.
   */
  void submit() {
    final String name = nameInput.getText().toString().trim();
    email = emailInput.getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      nameInput.setError(getString(R.string.register_name_error_msg));
      return;
    } else if (name.length() > 35) {
      nameInput.setError(getString(R.string.register_name_max_length_error_msg, 35));
      return;
    }
    // An empty email becomes null, so the user model gets null rather than an empty string and the
    // validity check below is skipped.
    if (TextUtils.isEmpty(email)) email = null;
    if (!TextUtils.isEmpty(email) && !AppUtils.isValidEmail(email)) {
      emailInput.setError(getString(R.string.member_model_error_email_invalid));
      return;
    }
    // all good, submit data..
    new RegistrationTask(getActivity()).execute();
  }

  /**
   * Reached from both settings update callbacks; an error is only shown, and the image is still
   * saved, so a settings failure does not undo a registration that already succeeded.
   */
  private void onRegistrationFinished(Throwable e) {
    if (e != null) ErrorHandler.showError(getActivity(), e);
    saveImage(getImageUri(), false, null);
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // look up the photo of the device owner's profile
    final String[] projection = new String[] { ContactsContract.Profile.PHOTO_URI };
    // Queries only the PHOTO_URI column of the device owner's profile.
    return new android.support.v4.content.CursorLoader(getActivity(), ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
    final Cursor cursor = data;
    // An empty cursor, or a first row without a photo URI, leaves the avatar unchanged; only the
    // first row is read.
    if (cursor.moveToFirst()) {
      final int idx = cursor.getColumnIndex(ContactsContract.Profile.PHOTO_URI);
      final String photoUri = cursor.getString(idx);
      if (!TextUtils.isEmpty(photoUri)) {
        final Uri imgUri = Uri.parse(photoUri);
        // setImageUri keeps the URI for the later saveImage call through getImageUri, while
        // onImageSelected shows the thumbnail.
        setImageUri(imgUri);
        onImageSelected(imgUri);
      }
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
  }

  @Override
  public void onImageSelected(Uri imageUri) {
    // A null URI is ignored, and a failure while loading the bitmap is only logged, so the view
    // keeps its previous image.
    if (imageUri == null) return;
    try {
      Bitmap thumbnail = ImagePicker.loadScaledBitmap(getActivity(), imageUri);
      avatarView.setImageBitmap(thumbnail);
    } catch (Exception e) {
      Timber.w(e, e.getMessage());
    }
  }

  /**
   * onPreExecute runs on the main thread and captures input, doInBackground makes the backend
   * calls, and onPostExecute stores the results or rolls back the added account.
   */
  private final class RegistrationTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private UserModel user;
    private FamilonetException error;
    private FamilonetApplication app;
    private SettingsModel settings;

    RegistrationTask(Activity activity) {
      this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
      // The flag and progress dialog are set before background work starts; the user is built from
      // the phone in authModel, the email prepared by submit and the trimmed name.
      submitting = true;
      app = FamilonetApplication.from(getContext());
      progressDialog = LoadingDialog.show(activity);
      user = new UserModel(authModel.getPhone(), email, nameInput.getText().toString().trim(), false);
    }

    @Override
    protected Void doInBackground(final Void... params) {
      try {
        // Settings are built from the device's current normalized language, country and default
        // time zone.
        settings = new SettingsModel(null, LanguageUtils.getNormalizedLanguage(),
            Locale.getDefault().getCountry(), true, true,
            TimeZone.getDefault().getID(),
            "android", FamilonetApplication.getSdkVersion(), "335"
        );
        user.setTracking(new HashMap<String, String>());
        // The backend returns the registered user with its id, which replaces the locally built
        // model.
        user = app.familonet
            .registerAccount(authModel.getAuthId(),
                app.getAndroidId(), user, settings);
        // The id must be stored in authModel before encode, so the account added next holds
        // credentials that include it.
        authModel.setUser(user.getId());
        app.addAccount(user.getName(), authModel.getUser(), authModel.encode().toString());
        // syncProfile is called directly, not through execute, so the nested task's onPreExecute and
        // onPostExecute never run. That is why app is set by hand. It needs the account's credentials.
        final ProfileSyncTask profileTask = new ProfileSyncTask(avatarModel);
        profileTask.app = app;
        profileTask.syncProfile();
        // Reached only when every earlier call succeeded, because a caught exception skips the
        // rest of the block.
        AnalyticsTracker.getInstance(getContext()).updateUserProfile(user);
      } catch (FamilonetException e) {
        error = e;
      } catch (JSONException e) {
        // Wrapping the JSON error lets onPostExecute handle a single error type.
        error = new FamilonetException(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(final Void content) {
      if (error == null) {
        // user successfully registered with given token..
        // ask backend for given settings and update them..
        final DataStore dataStore = DataStore.from(getActivity());
        // Marks the user logged in, persists the user, its account id and the settings, then
        // requests the settings update, whose callbacks run onRegistrationFinished.
        user.setLoggedIn(true);
        dataStore.storeModel(user);
        dataStore.saveSetting("account_id", user.getId());
        dataStore.storeModel(settings);
        accountManager.updateSettings(
            AccountUtils.getUserId(getActivity()), null, false,
            () -> onRegistrationFinished(null), e -> onRegistrationFinished(e));
      } else {
        // only fatal errors will get here. in this case, we will abort.
        submitting = false;
        // Dismissing is wrapped so that a failure to close the dialog is only logged and the
        // cleanup below still runs.
        try { progressDialog.dismiss(); } catch (Exception e) { Timber.w(e, e.getMessage()); }
        // Removes accounts so that the one added in doInBackground does not remain after a failed
        // registration.
        app.removeAccounts();
        ErrorHandler.showError(app, error);
      }
    }
  }

  /**
   * Used in two ways: started with execute for an account that already exists, where onPreExecute
   * sets app and onPostExecute reports the result, or by calling syncProfile directly inside
   * RegistrationTask.
   */
  private final class ProfileSyncTask extends AsyncTask<Void, Void, List<InvitationModel>> {

    private DataStore store;
    private final ImageModel avatarModelToSave;

    /**
     * Package-visible so RegistrationTask can set it when it calls syncProfile without execute.
     */
    FamilonetApplication app;

    /**
     * Holds the last backend error from syncProfile; an invitation failure overwrites an earlier
     * avatar failure.
     */
    private FamilonetException error;

    public ProfileSyncTask(ImageModel avatarModelToSave) {
      this.avatarModelToSave = avatarModelToSave;
    }

    @Override protected void onPreExecute() {
      submitting = true;
      app = FamilonetApplication.from(getContext());
    }

    @Override protected List<InvitationModel> doInBackground(Void... params) {
      return syncProfile();
    }

    @Override protected void onPostExecute(List<InvitationModel> invitations) {
      submitting = false;
      try { progressDialog.dismiss(); } catch (Exception e) { Timber.w(e, e.getMessage()); }
      // On error the host callback is not called, so the user stays on this screen.
      if (error != null) {
        // a backend call failed, show the error
        ErrorHandler.showError(app, error);
        return;
      }
      callback.onProfileSetupComplete();
    }

    /**
     * The avatar update is sent only when an image model exists, and its failure does not stop the
     * invitation step. Invitations are stored inside one transaction: it is committed after every
     * one is stored, or rolled back on a backend error with null returned, so three fetched
     * invitations are saved together or not at all.
     */
    protected List<InvitationModel> syncProfile() {
      store = DataStore.from(getContext());
      try {
        if (avatarModelToSave != null) {
          final UserModel userToUpdateAvatar = new UserModel();
          userToUpdateAvatar.setAvatarId(avatarModelToSave.getId());
          final UserModel updatedUser = app.familonet.updateUser(userToUpdateAvatar);
          store.storeModel(updatedUser);
        }
      } catch (FamilonetException e) {
        error = e;
      }
      List<InvitationModel> invitations = null;
      final SQLiteDatabase db = store.startTransaction();
      try {
        invitations = app.familonet.queryInvitations(null);
        for (InvitationModel invitation : invitations) {
          store.storeModel(invitation, db);
        }
        store.stopTransaction(db, true);
      } catch (FamilonetException e) {
        error = e;
        store.stopTransaction(db, false);
        invitations = null;
      }
      return invitations;
    }
  }
}
