// Stand-in for com.bosch.myspin.serversdk.MySpinException (Bosch mySPIN server SDK, not served):
// the SDK's checked exception, thrown when a call cannot reach the head unit.
package com.bosch.myspin.serversdk;

public class MySpinException extends Exception {

    public MySpinException(String message) {
        super(message);
    }
}
