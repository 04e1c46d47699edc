/*
 * Hosts the phone verification flow. On creation it restores three flags, quits if an account
 * already exists, sets up the toolbar and shows the phone number entry screen. After profile setup
 * it asks Navigator to show the group picker and keeps the result as a pending flag that onResume
 * retries. The flags survive recreation through the saved-state bundle, under the same keys that
 * onCreate reads. Back navigation works only while canGoBack is set; the field is package-visible
 * and is set in this class only when restoring state.
 */
package net.zalmevex.android.verification;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import net.zalmevex.android.Navigator;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.SetupProfileFragment;
import net.zalmevex.android.util.common.AccountUtils;

public class VerificationActivity extends BaseActivity implements SetupProfileFragment.SetupProfileCallback {

    /**
     * False by default, which makes back presses do nothing.
     */
    boolean canGoBack;
    private boolean openMainScreenNeeded;
    private boolean openCircleCreationNeeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            canGoBack = savedInstanceState.getBoolean("canGoBack");
            openMainScreenNeeded = savedInstanceState.getBoolean("openMainScreenNeeded");
            openCircleCreationNeeded = savedInstanceState.getBoolean("openCircleCreationNeeded");
        }
        // finish() does not stop onCreate, so the layout and the first fragment are still set up
        // before the activity closes.
        if (AccountUtils.hasAccount(this)) {
            finish();
        }
        setContentView(R.layout.registration_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Navigator.replaceFragment(EnterPhoneNumberFragment.newInstance(),
                0,
                0,
                EnterPhoneNumberFragment.TAG,
                this);
    }

    @Override
    public void onBackPressed() {
        // When canGoBack is false the press is swallowed entirely, and the superclass handler is
        // never called.
        if (canGoBack) {
            android.support.v4.app.ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public final void onProfileSetupComplete() {
        // The return value is stored, so a true result makes onResume call this again.
        openMainScreenNeeded = Navigator.showGroupPicker(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openMainScreenNeeded) {
            onProfileSetupComplete();
        } else if (openCircleCreationNeeded) {
            Navigator.clearIntroDismissed(this);
            // When the activity is inactive, the pending circle creation is dropped rather than
            // deferred.
            if (lifecycleState.isActive()) {
                Intent intent = new Intent(this, NewCircleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra-hideupbutton", true);
                startActivity(intent);
            } else {
                openCircleCreationNeeded = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Navigator.clearIntroDismissed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("canGoBack", canGoBack);
        outState.putBoolean("openMainScreenNeeded", openMainScreenNeeded);
        outState.putBoolean("openCircleCreationNeeded", openCircleCreationNeeded);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("canGoBack", canGoBack);
        outState.putBoolean("openMainScreenNeeded", openMainScreenNeeded);
        outState.putBoolean("openCircleCreationNeeded", openCircleCreationNeeded);
    }
}
