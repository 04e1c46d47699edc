/*
 * Marker interface with no methods, implemented by AppServices.
 */
package net.zalmevex.android.d.a;

public interface Services {
}
