/*
 * Stores image, text and circleId for Sharing and gives them value semantics, so Sharing objects
 * with equal fields compare and hash alike. AutoValue_Sharing extends it with Parcel support.
 */
package net.zalmevex.android.share;

import android.net.Uri;

abstract class $AutoValue_Sharing extends Sharing {

  final Uri image;
  final String text;
  final String circleId;

  $AutoValue_Sharing(
      Uri image,
      String text,
      String circleId) {
    this.image = image;
    this.text = text;
    this.circleId = circleId;
  }

  @Override
  public final Uri image() {
    return image;
  }

  @Override
  public final String text() {
    return text;
  }

  @Override
  public final String circleId() {
    return circleId;
  }

  @Override
  public String toString() {
    return "Sharing{"
        + "image=" + image + ", "
        + "text=" + text + ", "
        + "circleId=" + circleId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Sharing and reads the other object through its accessors; two nulls in the same
    // field count as equal.
    if (o instanceof Sharing) {
      Sharing that = (Sharing) o;
      return ((this.image == null) ? (that.image() == null) : this.image.equals(that.image()))
           && ((this.text == null) ? (that.text() == null) : this.text.equals(that.text()))
           && ((this.circleId == null) ? (that.circleId() == null) : this.circleId.equals(that.circleId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs in each field's hash, in a fixed order with null
    // counting as 0. Equal fields therefore give equal hashes, as equals requires, and overflow
    // wraps as in all int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= (image == null) ? 0 : image.hashCode();
    h *= 1000003;
    h ^= (text == null) ? 0 : text.hashCode();
    h *= 1000003;
    h ^= (circleId == null) ? 0 : circleId.hashCode();
    return h;
  }

}
