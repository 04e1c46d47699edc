package net.zalmevex.android.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.persistance.DataStore;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * Handles the server's answer to a sent invitation: stores the invitation and, when asked, texts
 * the invitee's phone numbers the invitation link.
 */
public final class InvitationSender {

    /** Broadcast when an SMS sent by the app has left the device (or failed). */
    public static final String ACTION_SMS_SENT = "net.zalmevex.android.action.SMS_SENT";

    private final FamilonetApplication app;

    public InvitationSender(FamilonetApplication app) {
        this.app = app;
    }

    /** The PendingIntent SmsManager fires with the send result. */
    public PendingIntent getSentIntent() {
        Intent intent = new Intent(ACTION_SMS_SENT).setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public Action1<AbstractResponseObject<InvitationModel>> createInvitationAction(final boolean sendSms) {
        return response -> {
            if (response == null || !response.isResponseSuccess() || response.getModel() == null) {
                return;
            }
            InvitationModel invitation = response.getModel();
            DataStore.from(app).storeModel(invitation);
            if (sendSms && invitation.getPhone() != null) {
                String text = app.getString(R.string.prompt_recommendation_sms_content);
                if (!TextUtils.isEmpty(invitation.getInviteUrl())) {
                    text += " " + invitation.getInviteUrl();
                }
                SmsManager smsManager = SmsManager.getDefault();
                for (String phone : invitation.getPhone()) {
                    Timber.i("Sending invitation SMS for %s", invitation.getId());
                    smsManager.sendTextMessage(phone, null, text, getSentIntent(), null);
                }
            }
        };
    }
}
