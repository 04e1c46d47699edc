/*
 * Creating an instance immediately hands the mySpinPlacesInit JavaScript call to
 * MapScripts.evaluate, so each new instance triggers that call again.
 */
package com.bosch.myspin.serversdk.maps;

import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;

import java.util.ArrayList;

/**
 * Initializes the places support in the map web view.
 */
public final class PlacesInitializer {
    private static final LogCategory logCategory = LogCategory.Maps;
    @SuppressWarnings("unused")
    private ArrayList<Object> pendingScripts = new ArrayList<>();

    protected PlacesInitializer() {
        MapScripts.evaluate("javascript:mySpinPlacesInit()");
    }
}
