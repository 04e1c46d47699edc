/*
 * Shows MemberInfoFragment for the user whose id arrives in the "USER_ID" extra, and sets the
 * action bar title to that user's name. When the extra is missing or no stored user matches, the
 * activity finishes and adds no fragment. The fragment receives the user's id as an argument.
 */
package net.zalmevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.MemberInfoFragment;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.ActionBarHelper;

public class MemberInfoActivity extends BaseActivity {

	/**
	 * Stays null when the extra is missing or the lookup finds no user, and that decides whether a
	 * fragment is shown.
	 */
	private UserModel user;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.default_fragment_layout_toolbar_red);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		final Intent intent = getIntent();

		if (intent.hasExtra("USER_ID")) {
			final String userId = intent.getStringExtra("USER_ID");
			user = DataStore.from(getApplication()).getModel(userId, UserModel.class);
			// just a hacky test if userId was correct
			if (user == null) {
				finish();
			}
		} else {
			// userId is missing -> finish
			finish();
		}

		// Needed because finish() above does not end onCreate. Without this check, an invalid id
		// would still reach the fragment setup.
		if (user != null) {
			ActionBarHelper.setupActionBar(getSupportActionBar(), user.getName());

			final Bundle arguments = new Bundle();
			// Passes the id taken from the loaded model rather than the raw extra.
			arguments.putString("USER_ID", user.getId());

			MemberInfoFragment memberInfoFragment = new MemberInfoFragment();
			memberInfoFragment.setArguments(arguments);

			final FragmentTransaction transaction;
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.child_activity_content_container, memberInfoFragment, "MemberInfoFragment");
			transaction.commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's home/up arrow closes the screen.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
