/*
 * Empty class; ApiFactory, MoshiFactory, ObjectMapperFactory and StatusApiFactory each require a
 * non-null instance.
 */
package net.zalmevex.android.di;

public final class NetworkModule {

}
