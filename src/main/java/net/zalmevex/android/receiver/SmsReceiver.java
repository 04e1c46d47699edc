/*
 * Scans incoming SMS messages for the first run of four digits and hands it to a subclass as an
 * activation code. The raw PDUs from the intent are first turned into messages, and messages
 * without a display sender address are skipped.
 */
package net.zalmevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link BroadcastReceiver} that listens for incoming SMS and extracts a four digit activation code.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

    /**
     * Matches any four consecutive digits, so for the body "code 123456" find() returns "1234".
     */
    private final Pattern codePattern = Pattern.compile("\\d{4}");

    public abstract void onCodeReceived(String code);

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

        int msgCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[msgCount];

        for (int i = 0; i < pdus.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }

        if (msgs.length > 0) {
            for (SmsMessage message : msgs) {
                if (message != null && !TextUtils.isEmpty(message.getDisplayOriginatingAddress())) {
                    String tempCode = message.getDisplayMessageBody();
                    Matcher matcher = codePattern.matcher(tempCode);
                    if (matcher.find()) {
                        String activationCode = matcher.group();
                        if (activationCode != null && activationCode.length() == 4) {
                            // Returning here stops after the first code found, so later messages
                            // in the same broadcast are not examined.
                            onCodeReceived(activationCode);
                            return;
                        }
                    }
                }
            }
        }
    }

}
