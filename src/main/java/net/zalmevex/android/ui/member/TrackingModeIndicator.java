/*
 * Image view whose drawable image level shows a member's tracking mode in the active group.
 * setMember reads the user's mode for the DataStore's active group, the String overload parses
 * with TrackingMode.fromString, and both end in the enum overload that picks the level.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.zalmevex.android.AppAttr;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;

public class TrackingModeIndicator extends ImageView {

    public TrackingModeIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AppAttr.Styleable.TrackingModeIndicator, 0, 0);
        try {
            // The drawable is the first attribute of the TrackingModeIndicator styleable, falling
            // back to mode_indicator when it is not set.
            setImageResource(a.getResourceId(0, R.drawable.mode_indicator));
        } finally {
            // recycle runs in finally so the TypedArray is returned even if setImageResource
            // throws.
            a.recycle();
        }
    }

    public void setTrackingMode(final UserModel.TrackingMode trackingMode) {
        // A null mode resets the level to 0, the level of a newly created view, so a reused view
        // does not keep the previous member's level.
        if (trackingMode == null) {
            setImageLevel(0);
            return;
        }
        switch (trackingMode) {
            // ANYTIME and unmatched values share level 0 with null, PLACES maps to 1 and NEVER to
            // 2.
            case ANYTIME:
                setImageLevel(0);
                break;
            case PLACES:
                setImageLevel(1);
                break;
            case NEVER:
                setImageLevel(2);
                break;
            default:
                setImageLevel(0);
        }
    }

    public void setTrackingMode(final String trackingMode) {
        setTrackingMode(UserModel.TrackingMode.fromString(trackingMode));
    }

    public void setMember(final UserModel user) {
        if (user == null) {
            // The cast selects the enum overload; a bare null would match both setTrackingMode
            // signatures and not compile.
            setTrackingMode((UserModel.TrackingMode) null);
            return;
        }
        final String groupId = DataStore.from(getContext()).getActiveGroupId();
        setTrackingMode(user.getTrackingMode(groupId));
    }
}
