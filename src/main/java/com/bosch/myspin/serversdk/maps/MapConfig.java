package com.bosch.myspin.serversdk.maps;

/**
 * Holds whether the map is enabled.
 */
public final class MapConfig {

    private boolean enabled;

    /**
     * The flag is fixed at construction; this class has no setter for it.
     */
    protected MapConfig(boolean isMapEnabled) {
        enabled = isMapEnabled;
    }

}
