/*
 * Parcelable form of Member. writeToParcel writes the user, the location and the flag as three
 * tagged values. CREATOR rebuilds an instance through the private Parcel constructor, which must
 * read those values back in the same order.
 */
package net.zalmevex.android.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;

@SuppressWarnings("PointlessBooleanExpression")
final class AutoValue_Member extends $AutoValue_Member {
  /**
   * Loader given to readValue so the model classes stored as values can be resolved when they are
   * read back.
   */
  private static final ClassLoader CL = AutoValue_Member.class.getClassLoader();

  public static final Parcelable.Creator<AutoValue_Member> CREATOR = new Parcelable.Creator<AutoValue_Member>() {
    public final AutoValue_Member createFromParcel(Parcel p) {
      return new AutoValue_Member(p);
    }

    public final AutoValue_Member[] newArray(int n) {
      return new AutoValue_Member[n];
    }
  };

  public AutoValue_Member(
      UserModel userModel,
      LocationModel locationModel,
      boolean isOwnUser) {
    super(userModel, locationModel, isOwnUser);
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    out.writeValue(userModel());
    out.writeValue(locationModel());
    // The boolean is boxed and written as a tagged value, matching the Boolean cast in the Parcel
    // constructor.
    out.writeValue(isOwnUser());
  }

  /**
   * A null user read back here reaches the superclass constructor, which throws a
   * NullPointerException.
   */
  private AutoValue_Member(Parcel in) {
    this(
        (UserModel) in.readValue(CL),
        (LocationModel) in.readValue(CL),
        (Boolean) in.readValue(CL));
  }
}
