/*
 * Public face of the member value. create builds the parcelable implementation, and callers read
 * the user, the possibly null location and the own-user flag through the abstract accessors.
 */
package net.zalmevex.android.model.data;

import android.os.Parcelable;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;

public abstract class Member implements Parcelable {

    public static Member create(UserModel userModel, LocationModel locationModel, boolean isOwnUser) {
        return new AutoValue_Member(userModel, locationModel, isOwnUser);
    }

    public abstract UserModel userModel();

    public abstract LocationModel locationModel();

    public abstract boolean isOwnUser();
}
