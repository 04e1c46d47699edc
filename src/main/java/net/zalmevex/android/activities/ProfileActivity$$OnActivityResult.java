package net.zalmevex.android.activities;

import android.app.Activity;
import android.content.Intent;

import onactivityresult.internal.IOnActivityResult;

/**
 * Calls onRequestShowSplashScreen only for request code 100 with RESULT_OK. Any other pair returns
 * false, meaning it was not handled.
 */
public class ProfileActivity$$OnActivityResult<T extends ProfileActivity> implements IOnActivityResult<T> {
    @Override
    public boolean onResult(T target, int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                target.onRequestShowSplashScreen();
                return true;
            }
        }
        return false;
    }
}
