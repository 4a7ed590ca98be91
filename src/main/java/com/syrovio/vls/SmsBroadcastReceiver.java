/*
 * Takes incoming SMS PDUs from the intent's "pdus" extra and picks the body of the first message
 * whose sender address contains "VM-iMONEY" or "iMONEY". That body, or an empty string when none
 * matched, is handed to MoneyCreateBeneficiay.instance().updateOtp whenever that instance is
 * non-null.
 */
package com.syrovio.vls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.syrovio.vls.moneytransfer.MoneyCreateBeneficiay;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String SMS_BUNDLE = "pdus";

    @Override
    public void onReceive(Context context, Intent intent) {


            Bundle intentExtras = intent.getExtras();

            if (intentExtras != null) {
                Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
                String smsMessage = "";
                Log.e("SmsBroadcastReceiver", "SmsBroadcastReceiver");
                if (sms != null) {


                // Messages are checked in PDU order and the first match ends the loop, so later
                // matching messages are ignored.
                for (Object aSms : sms) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aSms);
                    if (currentMessage.getOriginatingAddress().contains("VM-iMONEY")) {
                        smsMessage = currentMessage.getMessageBody();
                        break;
                    }
                    if (currentMessage.getOriginatingAddress().contains("iMONEY")) {
                        smsMessage = currentMessage.getMessageBody();
                        break;
                    }


                }
                }

                // This runs even when no message matched, so updateOtp may receive an empty
                // string.
                MoneyCreateBeneficiay money = MoneyCreateBeneficiay.instance();
                if (money != null) {
                    money.updateOtp(smsMessage);
                }


            }

    }
}
