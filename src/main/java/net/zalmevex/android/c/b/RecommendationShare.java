/*
 * Contract for sharing an app recommendation from a given activity.
 */
package net.zalmevex.android.c.b;

import android.app.Activity;

public interface RecommendationShare {
    void share(Activity activity);

}
