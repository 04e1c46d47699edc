/*
 * Declares one operation that runs a RequestModel and reports either plain success or a
 * FamilonetException.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.RequestModel;

public interface RequestExecutor {
    void execute(RequestModel request, VoidCallback successCallback,
            ValueCallback<FamilonetException> errorCallback);
}
