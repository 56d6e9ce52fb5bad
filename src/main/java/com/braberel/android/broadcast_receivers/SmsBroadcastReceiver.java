/*
 * Receives SMS broadcasts, keeps only the messages whose sender address equals a configured phone
 * number, and passes the last word of each such body to a registered callback. The phone number
 * and the callback are set on the instance through the two setters before any broadcast arrives,
 * and onReceive refuses to run while either is unset. On API 19 and up the platform helper reads
 * the messages; older devices parse the raw "pdus" extra with a private helper.
 */
package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.braberel.android.logging.AppLogger;

/**
 * Listens for new text messages being received and looks for a verification code from Pool.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SmsBroadcastReceiver.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);

    private BroadcastCallback mCallback;

    private String mPhoneNumber;

    public interface BroadcastCallback {
        void onReceivedVerificationCode(String verificationCode);
    }

    public void setPhoneNumber(final String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setBroadcastCallback(final BroadcastCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive() intent: " + intent);

        // Both checks run before the intent is examined, so a broadcast that arrives before setup
        // throws even if it carries no message.
        if (mPhoneNumber == null) {
            throw new IllegalArgumentException("phone number cannot be null. set with setPhoneNumber()");
        }

        if (mCallback == null) {
            throw new IllegalArgumentException(
                    "callback cannot be null. set with setBroadcastCallback()");
        }

        // An intent with no extras is ignored without any callback.
        if (intent != null && intent.getExtras() != null) {
            // get the SMS message
            final SmsMessage[] messages;
            // Telephony.Sms.Intents.getMessagesFromIntent exists only from API 19 (KITKAT), so
            // older devices use the local parser below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            } else {
                messages = getMessagesFromIntent(intent);
            }

            // check the received messages to find the Pool verification code
            for (SmsMessage message : messages) {
                final String messageBody = message.getMessageBody();
                final String address = message.getOriginatingAddress();
                logger.debug("received sms from address address: " + address);
                // This is an exact string match, so the sender must be formatted the same way,
                // including any country prefix. Each matching message triggers its own callback.
                if (mPhoneNumber.equals(address)) {
                    final String verificationCode = getVerificationCodeFromMessageBody(messageBody);

                    // Notify the callback
                    logger.debug("received verification code");
                    mCallback.onReceivedVerificationCode(verificationCode);
                }
            }

        }
    }


    // The verification code is the last word of the message body
    private String getVerificationCodeFromMessageBody(final String messageBody) {
        // For "Your code is 1234" the last space is at index 12, so substring(13) yields "1234". A
        // body with no space gives -1 and returns the whole body, and a body ending in a space
        // yields an empty string.
        final int verificationCodeIndex = messageBody.lastIndexOf(" ");

        String verificationCode = messageBody.substring(verificationCodeIndex + 1);
        verificationCode = verificationCode.replaceAll(" ", "");

        return verificationCode;
    }

    // Parses the raw PDUs for API levels below 19
    private SmsMessage[] getMessagesFromIntent(Intent intent) {
        // Each element of the "pdus" extra is one raw PDU byte array, which is cast and then
        // parsed in order into one SmsMessage.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[messages.length][];

        for (int i = 0; i < messages.length; i++) {
            pduObjs[i] = (byte[]) messages[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }
}
