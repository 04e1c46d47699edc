/*
 * Empty class with no members; its instance goes to the ErrorReporter, BuildInfo, Services and
 * both debug-module factories.
 */
package net.zalmevex.android.di;

public final class AppModule3 {
}
