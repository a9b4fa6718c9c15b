/*
 * Runs when a reserved collect-call alarm fires. It reads the number, name and option stored by
 * Application.startAlarm, sends the request SMS, shows a toast and swaps the reservation log entry
 * for a completed one. With no stored number it sends and logs nothing.
 */
package com.lanvivel.smartcollectcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("AlarmReceiver", "onReceiver() ...");

    String calledNumber = L.FileDB.getString(context, Str.alarmCalledNumber, "");
    String displayName = L.FileDB.getString(context, Str.alarmDisplayName, "");
    int option = L.FileDB.getInt(context, Str.alarmOption, 0);

    if (!calledNumber.equals("")) {
      Application.sendSmsMessage(context, calledNumber, option);

      L.Toast.show(context, context.getString(R.string.toast_request_collect_call), Toast.LENGTH_LONG, Gravity.CENTER);

      DBHandler dbHandler = DBHandler.open(context);
      String items = dbHandler.getReservationCalllog();
      // The pending reservation rows are deleted and an "R" row marked STR_OK is added only when
      // such rows exist.
      if (!items.equals("")) {
        dbHandler.deleteCalllog(items);
        dbHandler.insertCalllog(new Date(), calledNumber, displayName, "", "R", Application.STR_OK);
      }
      dbHandler.close();
    }

    abortBroadcast();
  }

}
