/*
 * Callback that receives one value of type T through accept.
 */
package net.zalmevex.android.callbacks;

public interface ValueCallback<T> {

   void accept(T value);
}
