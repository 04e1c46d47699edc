// Stand-in for FadingActionBar's com.manuelpeinado.fadingactionbar.FadingActionBarHelper: fades the
// activity's action bar (AppCompat's when the activity is an AppCompatActivity, else the platform's).
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

public final class FadingActionBarHelper extends FadingActionBarHelperBase {

    private android.support.v7.app.ActionBar supportActionBar;
    private ActionBar actionBar;

    @Override
    public void initActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
        } else {
            actionBar = activity.getActionBar();
        }
        super.initActionBar(activity);
    }

    @Override
    protected int getActionBarHeight() {
        return supportActionBar != null ? supportActionBar.getHeight() : actionBar.getHeight();
    }

    @Override
    protected boolean isActionBarNull() {
        return supportActionBar == null && actionBar == null;
    }

    @Override
    protected void setActionBarBackgroundDrawable(Drawable drawable) {
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(drawable);
        } else {
            actionBar.setBackgroundDrawable(drawable);
        }
    }
}
