// Stand-in for com.bosch.myspin.serversdk.uielements.icons.IconHandler (Bosch mySPIN server SDK,
// not served): redraws the SDK's icon overlays on the projected windows. The stand-in head unit
// draws no overlays, so there is nothing to redraw.
package com.bosch.myspin.serversdk.uielements.icons;

public final class IconHandler {

    private static final IconHandler INSTANCE = new IconHandler();

    private IconHandler() {
    }

    public static IconHandler getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
