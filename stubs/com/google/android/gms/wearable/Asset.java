// Stand-in for Google Play services (client API 8.x/9.x): binary data attached to a data item.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        if (assetData == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(assetData.clone());
    }
}
