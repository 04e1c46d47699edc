// Stand-in for Google Play services (client API 8.x/9.x): a data item read as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(((WearNetwork.Item) dataItem).dataMap.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
