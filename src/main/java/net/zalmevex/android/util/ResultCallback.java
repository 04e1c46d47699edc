/*
 * Callback for an operation that either succeeds or fails with a FamilonetException.
 */
package net.zalmevex.android.util;

import net.zalmevex.android.api.FamilonetException;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public interface ResultCallback {

    void onSuccess();

    void onError(FamilonetException error);
}
