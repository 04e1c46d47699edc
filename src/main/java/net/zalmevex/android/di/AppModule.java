/*
 * Empty class; the app-level factories in this package each require a non-null instance of it.
 */
package net.zalmevex.android.di;

public final class AppModule {

}
