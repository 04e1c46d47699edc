package net.zalmevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.ProfileFragment;
import net.zalmevex.android.util.ActionBarHelper;

/**
 * Edits the current user's profile. It is opened for a result so the caller can react when it
 * comes back.
 */
public class MyProfileActivity extends BaseActivity {

	/**
	 * Callers that handle request code 100 with RESULT_OK, such as ProfileActivity and
	 * SimpleMapActivity, set RESULT_OK themselves and close.
	 */
	public static void start(AppCompatActivity from) {
		Intent intent = new Intent(from, MyProfileActivity.class);
		// Request code 100 must match the code checked in those callers' result handling.
		from.startActivityForResult(intent, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_fragment_layout_toolbar_red);
		// The toolbar has to be installed before setupActionBar so that the title lands on this
		// toolbar.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.child_activity_content_container, new ProfileFragment(), "MyProfileFragment");
		ft.commit();

		ActionBarHelper.setupActionBar(getSupportActionBar(), R.string.title_myprofilesettings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
