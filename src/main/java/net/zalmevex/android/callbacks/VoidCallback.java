/*
 * Callback with no argument and no result, run through call.
 */
package net.zalmevex.android.callbacks;

public interface VoidCallback {

   void call();
}
