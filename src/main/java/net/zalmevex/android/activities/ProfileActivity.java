package net.zalmevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.MemberProfileFragment;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.receiver.RefreshedAccountReceiver;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.ui.widget.RelativeTimeTextView;
import net.zalmevex.android.util.common.LocationStore;

import onactivityresult.ActivityResult;
import onactivityresult.OnActivityResult;

/**
 * Shows either a group member's profile or a pending invitation, chosen by the PROFILE_TYPE and
 * USER_ID extras.
 */
public class ProfileActivity extends BaseActivity {

	/**
	 * No PROFILE_TYPE is set here, so the id is always treated as a user id.
	 */
	public static void start(Context from, UserModel user) {
		Intent intent = new Intent(from, ProfileActivity.class);
		intent.putExtra("USER_ID", user.getId());
		from.startActivity(intent);
	}

	MemberProfileFragment profileFragment;
	private UserModel user;
	private boolean isOwnProfile;
	private InvitationModel invitation;
	private RefreshedAccountReceiver accountReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_fragment_layout);

		Intent intent = getIntent();
		// A PROFILE_TYPE that is present but not "UserModel" means USER_ID holds an invitation id.
		if (intent.getStringExtra("PROFILE_TYPE") != null && !TextUtils.equals(intent.getStringExtra("PROFILE_TYPE"), UserModel.class.getSimpleName())) {
			if (intent.hasExtra("USER_ID")) {
				String userId = intent.getStringExtra("USER_ID");
				invitation = DataStore.from(FamilonetApplication.from(this)).getModel(userId, InvitationModel.class);
				// finish() does not stop onCreate. Leaving both user and invitation null keeps the
				// setup below from running.
				if (invitation == null) {
					// for some reason, the invitation was not found
					finish();
				}
			} else {
				// we expect the user id (and the user type #DoItRight), so everything else is pretty much an error :P
				finish();
			}
		} else if (intent.hasExtra("USER_ID")) {
			String userId = intent.getStringExtra("USER_ID");
			UserModel currentUser = DataStore.from(FamilonetApplication.from(this)).getCurrentUser();
			// The id is compared with the current user so that the own profile uses the
			// current-user object and enables the edit menu.
			if (currentUser == null || !currentUser.getId().equals(userId)) {
				user = DataStore.from(FamilonetApplication.from(this)).getModel(userId, UserModel.class);
			} else {
				isOwnProfile = true;
				user = currentUser;
			}
			if (user == null) {
				// for some reason, the user was not found
				finish();
			}
		} else {
			// we expect the user id, so everything else is pretty much an error :P
			finish();
		}

		// Only one of user or invitation is set here. The fragment receives the same id and type
		// through its arguments.
		if (user != null || invitation != null) {
			Bundle args = new Bundle();
			if (user != null) {
				args.putString("USER_ID", user.getId());
				args.putString("PROFILE_TYPE", UserModel.class.getSimpleName());
			} else {
				args.putString("USER_ID", invitation.getId());
				args.putString("PROFILE_TYPE", InvitationModel.class.getSimpleName());
			}

			profileFragment = new MemberProfileFragment();
			profileFragment.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.child_activity_content_container, profileFragment, "ProfileFragment");
			ft.commit();

			IntentFilter intentFilter = new IntentFilter();
			// Any account refresh reloads the fragment's user and rebuilds the title, whether or
			// not it succeeded.
			intentFilter.addAction("net.zalmevex.android.ACCOUNT_REFRESHED");
			accountReceiver = new RefreshedAccountReceiver() {
				@Override
				public final void onRefreshed(boolean success, boolean noInternetConnection, String error) {
					if (profileFragment != null) {
						profileFragment.reloadUser();
					}
					updateTitle();
				}

				@Override
				public final void onRefreshFailed(FamilonetException e) {

				}
			};
			registerReceiver(accountReceiver, intentFilter);

			// The event is tagged with the active group id, not with the viewed profile's id.
			AnalyticsTracker.getInstance(this).trackEventWithGroups("Profile viewed", new String[]{DataStore.from(FamilonetApplication.from(this)).getActiveGroupId()});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is rebuilt on every resume, so changes made while another screen was on top
		// are shown.
		updateTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException. That
		// happens here when onCreate finished early without registering it.
		try {
			unregisterReceiver(accountReceiver);
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * The own profile gets a fixed title. An invitation, a logged-out user or a user with a known
	 * last location gets the custom header view. Everyone else gets their name as the title.
	 */
	public final void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);

		if (isOwnProfile) {
			actionBar.setTitle(getString(R.string.title_myprofile));
		} else {
			View customView = getLayoutInflater().inflate(R.layout.profile_title, null);
			TextView header = (TextView) customView.findViewById(R.id.profile_title_header);
			TextView description = (TextView) customView.findViewById(R.id.profile_title_description);
			RelativeTimeTextView time = (RelativeTimeTextView) customView.findViewById(R.id.profile_title_time);

			if (invitation != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				header.setText(invitation.getName());
				description.setText(R.string.profile_pending_invitation);
				time.showRelativeTime = false;
			} else {
				LocationModel lastLocation = LocationStore.loadLatestLocation(DataStore.from(FamilonetApplication.from(this)), user);
				// A logged-in user with no location time falls through to the plain name title.
				if (!user.isLoggedIn() || (lastLocation != null && lastLocation.getMeasuredOrDate() != null)) {
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayShowCustomEnabled(true);
					header.setText(user.getName());
					if (!user.isLoggedIn()) {
						description.setText(R.string.profile_logged_out);
						time.showRelativeTime = false;
					} else {
						description.setText(R.string.profile_last_located);
						time.setDate(lastLocation.getMeasuredOrDate());
					}
				} else {
					actionBar.setTitle(user.getName());
				}
			}

			actionBar.setCustomView(customView);
		}

		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Edit is shown only on the own profile. Info needs a real user, so invitations never show
		// it.
		menu.findItem(R.id.menu_edit).setVisible(isOwnProfile);
		menu.findItem(R.id.menu_info).setVisible(!isOwnProfile && user != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			case R.id.menu_edit:
				MyProfileActivity.start(this);
				return true;

			case R.id.menu_info:
				Intent intent = new Intent(this, MemberInfoActivity.class);
				// user is not null here, because menu_info is only visible when user is set.
				intent.putExtra("USER_ID", user.getId());
				startActivity(intent);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes the result to methods annotated with @OnActivityResult before the base class
		// handles it.
		ActivityResult.onResult(requestCode, resultCode, data).into(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code 100 comes from MyProfileActivity.start. A RESULT_OK from that screen is passed
	 * on to this screen's caller, and this screen closes.
	 */
	@OnActivityResult(requestCode = 100, resultCodes = RESULT_OK)
	void onRequestShowSplashScreen() {
		setResult(RESULT_OK);
		finish();
	}
}
