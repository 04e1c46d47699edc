/*
 * Immutable value holding a user, an optional location and an own-user flag, with equality based
 * on those values. The constructor rejects a null user but accepts a null location. equals and
 * hashCode treat a null location as a value of its own, so two members that both lack a location
 * can still compare equal.
 */
package net.zalmevex.android.model.data;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;

abstract class $AutoValue_Member extends Member {
  private final UserModel userModel;
  private final LocationModel locationModel;
  private final boolean isOwnUser;

  $AutoValue_Member(
      UserModel userModel,
      LocationModel locationModel,
      boolean isOwnUser) {
    // The user is required, and equals and hashCode dereference it without a null check, so this
    // check keeps them from failing later.
    if (userModel == null) {
      throw new NullPointerException("Null userModel");
    }
    this.userModel = userModel;
    this.locationModel = locationModel;
    this.isOwnUser = isOwnUser;
  }

  @Override
  public UserModel userModel() {
    return userModel;
  }

  @Override
  public LocationModel locationModel() {
    return locationModel;
  }

  @Override
  public boolean isOwnUser() {
    return isOwnUser;
  }

  @Override
  public String toString() {
    return "Member{"
        + "userModel=" + userModel + ", "
        + "locationModel=" + locationModel + ", "
        + "isOwnUser=" + isOwnUser
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Member) {
      Member that = (Member) o;
      // The other side is read through its accessors, so any Member implementation can compare
      // equal to this one.
      return (this.userModel.equals(that.userModel()))
           && (this.locationModel == null ? that.locationModel() == null : this.locationModel.equals(that.locationModel()))
           && (this.isOwnUser == that.isOwnUser());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing in the field's hash. The
    // flag contributes 1231 for true and 1237 for false.
    int h = 1;
    h *= 1000003;
    h ^= this.userModel.hashCode();
    h *= 1000003;
    h ^= (locationModel == null) ? 0 : this.locationModel.hashCode();
    h *= 1000003;
    h ^= this.isOwnUser ? 1231 : 1237;
    return h;
  }

}
