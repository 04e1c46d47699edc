/*
 * Dagger factory for a Jackson ObjectMapper set up for lenient reading and compact writing. Each
 * get builds a new mapper.
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ObjectMapperFactory implements Factory<ObjectMapper> {
  private final NetworkModule module;

  private ObjectMapperFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ObjectMapper get() {
    // Unknown JSON fields are ignored instead of causing a failure. An empty array where an object
    // is expected reads as null, so reading {"x":[]} into a type whose x is an object sets x to
    // null. Null fields are left out when writing.
    ObjectMapper objectMapper =
            new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    return Preconditions.checkNotNull(
        objectMapper, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ObjectMapper> create(NetworkModule module) {
    return new ObjectMapperFactory(module);
  }
}
