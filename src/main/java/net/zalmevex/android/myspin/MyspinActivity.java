/*
 * Hosts the MySpin head-unit screens. onCreate registers the app with the shared MySpinServerSDK.
 * onResume shows a blocking screen or the members fragment and registers for connection changes,
 * which onPause removes again, so the listener is active only while resumed. Fragments navigate
 * through the MyspinNavigator methods: they swap fragments in one container, or hand a member's
 * location or phone number to the SDK. A reported disconnect finishes the activity.
 */
package net.zalmevex.android.myspin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.util.common.AccountUtils;

import timber.log.Timber;

/**
 * Back is disabled below, so the only finish() call in this class comes from
 * onConnectionStateChanged(false).
 */
public class MyspinActivity extends AppCompatActivity implements MySpinServerSDK.ConnectionStateListener, MyspinNavigator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspin);

		try {
			// The checked MySpinException becomes an unchecked RuntimeException, so a failed
			// registration crashes the activity instead of letting it run unregistered.
			MySpinServerSDK.sharedInstance().registerApplication(getApplication());
		} catch (MySpinException e) {
			throw new RuntimeException("can not register with MySpin", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		View noAccountView = findViewById(R.id.myspin_noaccount);
		View noGpsView = findViewById(R.id.myspin_no_gps);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsOn;
		// Any exception from the provider query counts as GPS off, so the no-GPS screen is shown
		// instead of the activity failing.
		try {
			isGpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Timber.w(ex, ex.getMessage());
			isGpsOn = false;
		}

		// Hide or unhide the views
		if (!AccountUtils.hasAccount(this)) {
			// Show no-account screen
			noAccountView.setVisibility(View.VISIBLE);
		} else if (!isGpsOn) {
			// Show no-gps screen
			noAccountView.setVisibility(View.GONE);
			noGpsView.setVisibility(View.VISIBLE);
		} else {
			// Show the rest in the memberView
			noAccountView.setVisibility(View.GONE);
			noGpsView.setVisibility(View.GONE);

			// Reached only with an account and GPS on; each resume builds a fresh MembersFragment,
			// which replaces any groups or detail screen that was showing.
			showMembers();
		}

		// This runs after the view checks in every branch; onPause passes the same activity to
		// unregisterConnectionStateListener().
		try {
			MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
		} catch (MySpinException e) {
			throw new RuntimeException("can not register with MySpin", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
		} catch (MySpinException e) {
			throw new RuntimeException("can not register with MySpin", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
	}

	@Override
	public final void onConnectionStateChanged(boolean connected) {
		if (!connected) {
			finish();
		}
	}


	@Override
	public final void sendMemberLocation(Member member) {
		// Members without a location model are skipped, and no navigation request is sent for
		// them.
		if (member.locationModel() != null) {
			// The class's simple name serves as the provider string of this synthetic Location;
			// only latitude and longitude are set, and the member's name is passed as the
			// destination label.
			Location loc = new Location(MyspinActivity.class.getSimpleName());
			loc.setLatitude(member.locationModel().getLatitude());
			loc.setLongitude(member.locationModel().getLongitude());

			try {
				MySpinServerSDK.sharedInstance().navigateTo(loc, member.userModel().getName());
			} catch (MySpinException e) {
				// Navigation failures are only logged, so the calling fragment gets no signal.
				Timber.w(e, e.getMessage());
			}
		}
	}

	@Override
	public final void sendMemberContact(Member member) {
		try {
			// If the connected unit reports no phone-call capability, nothing happens; SDK errors
			// are logged, not thrown.
			if (MySpinServerSDK.sharedInstance().hasPhoneCallCapability()) {
				MySpinServerSDK.sharedInstance().initiatePhoneCall(member.userModel().getName(), member.userModel().getPhone());
			}
		} catch (MySpinException e) {
			Timber.w(e, e.getMessage());
		}
	}

	@Override
	public final void showGroups() {
		replaceFragment(new GroupsFragment(), "FRAGMENT_GROUPS");
	}

	@Override
	public final void showMembers() {
		replaceFragment(new MembersFragment(), "FRAGMENT_MEMBERS");
	}

	@Override
	public final void showMemberDetail(Member member, CircleModel circle) {
		replaceFragment(MemberFragment.newInstance(member, circle), "FRAGMENT_MEMBER");
	}

	/**
	 * The tag names the fragment now in the container; commit() schedules the change rather than
	 * applying it at once.
	 */
	private void replaceFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.myspin_fragment_container, fragment, tag);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Because super is not called, the default back handling never runs; the user only sees a
		// short toast.
		Toast.makeText(this, "Back button is disabled when connected", Toast.LENGTH_SHORT).show();
	}
}
