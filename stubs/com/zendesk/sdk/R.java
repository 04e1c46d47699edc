// Stand-in for the Zendesk SDK 1.x resource class com.zendesk.sdk.R: the four SDK drawables the app
// tints are app resources here (src/main/res/drawable/ic_*.xml), so these point at the app's R.
package com.zendesk.sdk;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int ic_conversations = net.zalmevex.android.beta.R.drawable.ic_conversations;
        public static final int ic_addticket = net.zalmevex.android.beta.R.drawable.ic_addticket;
        public static final int ic_action_send_now = net.zalmevex.android.beta.R.drawable.ic_action_send_now;
        public static final int ic_action_attachment = net.zalmevex.android.beta.R.drawable.ic_action_attachment;

        private drawable() {
        }
    }
}
