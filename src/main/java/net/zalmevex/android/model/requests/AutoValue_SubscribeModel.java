/*
 * Immutable body carrying a single subscribe flag, which Jackson reads through the annotated
 * getter. Equality and hashing depend only on that flag.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonGetter;

final class AutoValue_SubscribeModel extends SubscribeModel {
  private final boolean subscribe;

  AutoValue_SubscribeModel(
      boolean subscribe) {
    this.subscribe = subscribe;
  }

  @JsonGetter
  @Override
  public final boolean subscribe() {
    return subscribe;
  }

  @Override
  public final String toString() {
    return "SubscribeModel{"
        + "subscribe=" + subscribe
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SubscribeModel) {
      SubscribeModel that = (SubscribeModel) o;
      return (this.subscribe == that.subscribe());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    // With one field, the hash is 1000003 XOR 1231 for true and 1000003 XOR 1237 for false.
    h ^= this.subscribe ? 1231 : 1237;
    return h;
  }
}
