/*
 * Extends the plain invite with a variant that opens an invite from an activity.
 */
package net.zalmevex.android.c.c;

import android.app.Activity;

public interface FacebookInviteAction extends SimpleInviteAction {
    void launchInvite(Activity activity);
}
