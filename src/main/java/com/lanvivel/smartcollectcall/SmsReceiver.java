/*
 * Joins the parts of an incoming SMS and routes it. While an outgoing request is shown, a text
 * from its number is stored as the reply and shown through the reject message screen. Otherwise
 * the text is parsed for a request keyword, first in the default form and then in the Korean form,
 * and a match starts the incoming screen with a reminder count chosen from the suffix.
 */
package com.lanvivel.smartcollectcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Incoming SMS: a reply from the number of the request that OutgoingActivity shows, or a collect
 * call request that starts with the keyword, optionally followed by "!", "#1" or "#2".
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0)
            return;

        String sender = messages[0].getOriginatingAddress();
        // A long SMS arrives as several parts; the bodies are joined in order and the first part's
        // address stands for the sender.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages)
            body.append(message.getMessageBody());
        Log.e(TAG, "onReceive(): sender=" + sender);

        if (Application.mOutgoingFlag && sender.equals(Application.mOutgoingNumber)) {
            Application.mOutgoingReply = body.toString();
            Application.mOutgoingReplyFlag = true;
            Application.startRejectMessageActivity(context, body.toString());
            return;
        }

        String[] result = Application.doSmsParsing(body.toString(), Application.SMS_KEYWORD_DEF_FOR_SEND, true);
        // An empty first element means no keyword was found, so the second keyword set is tried
        // before giving up.
        if (result[0].equals(""))
            result = Application.doSmsParsing(body.toString(), Application.SMS_KEYWORD_KOR_FOR_SEND, true);
        if (result[0].equals(""))
            return;

        // The suffixes that Application.sendSmsMessage writes: "!" powerful ringing, "#1" 50% up
        // and "#2" 100% up.
        int reminderCount = 0;
        if (result[1].equals("!"))
            reminderCount = Application.MISSED_CALL_ALERT_MAX_COUNT;
        else if (result[1].equals("1"))
            reminderCount = Application.IGNORE_SILENT_MODE_BY_50_UP;
        else if (result[1].equals("2"))
            reminderCount = Application.IGNORE_SILENT_MODE_BY_100_UP;

        // An SMS request has no push peer, so the push session is cleared and the screen gets the
        // sender's number and an empty ID.
        FireBaseSession.clear(TAG);
        IncomingActivity.start(context, Str.IAM, Application.INCOMING_RUN_LEVEL_FIRST, sender, "", reminderCount, 0);
    }
}
