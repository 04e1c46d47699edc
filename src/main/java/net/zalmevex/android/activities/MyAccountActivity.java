package net.zalmevex.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.MyAccountFragment;
import net.zalmevex.android.util.ActionBarHelper;

/**
 * Hosts MyAccountFragment below a toolbar. The Up button only closes this screen.
 */
public class MyAccountActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_fragment_layout_toolbar_red);
		// The toolbar has to be installed before setupActionBar, because getSupportActionBar
		// returns the bar it is given here.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.child_activity_content_container, new MyAccountFragment(), "MyAccountFragment");
		ft.commit();

		ActionBarHelper.setupActionBar(getSupportActionBar(), R.string.title_myaccount);
	}

	/**
	 * Home closes this screen and goes back to the caller; it does not navigate to a parent.
	 */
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
