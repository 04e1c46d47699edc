// Stand-in for Google Play services (client API 8.x/9.x): a data item, shared by all nodes.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}
