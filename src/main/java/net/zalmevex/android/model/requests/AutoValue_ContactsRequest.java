/*
 * Immutable request body holding a set of hash strings, which Jackson serializes under the key
 * "hash" through the annotated accessor. The constructor rejects a null set and keeps the given
 * set as it is. Equality and hashing follow that set's contents.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

final class AutoValue_ContactsRequest extends ContactsRequest {
  private final Set<String> hash;

  AutoValue_ContactsRequest(
      Set<String> hash) {
    if (hash == null) {
      throw new NullPointerException("Null hash");
    }
    this.hash = hash;
  }

  @JsonProperty(value="hash")
  @Override
  final Set<String> hash() {
    return hash;
  }

  @Override
  public final String toString() {
    return "ContactsRequest{"
        + "hash=" + hash
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ContactsRequest) {
      ContactsRequest that = (ContactsRequest) o;
      return (this.hash.equals(that.hash()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    // With one field, the result is 1000003 XOR the set's hash.
    h ^= this.hash.hashCode();
    return h;
  }
}
