package net.zalmevex.android.data;

/**
 * Defines the contract for getting information about network status.
 */
public interface NetworkStatus {
    /**
     * True when the device currently has a usable connection.
     */
    boolean isOnline();
    /**
     * Returns a readable label for the active connection, never null.
     */
    String getNetworkType();
}
