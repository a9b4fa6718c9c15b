/*
 * Holds the app's shared run-time flags and constants, plus static helpers that the receivers and
 * activities call. It sends collect-call request SMS, schedules and cancels three kinds of
 * AlarmManager broadcasts (reservation, main-activity and smart-reminder), and posts the
 * missed-call notification. Before scheduling, the reservation and reminder alarms pass their
 * parameters to L.FileDB under Str keys, and AlarmReceiver reads the same keys when its alarm
 * fires. Call-log rows go through DBHandler, with display names packed as name(reason) by
 * mergeDisplayName. doSmsParsing recognises the keyword-plus-suffix shapes that sendSmsMessage
 * produces.
 */
package com.lanvivel.smartcollectcall;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Application {
  /**
   * Also used as the visible name of the notification channel created in
   * createNotificationChannel.
   */
  private static String TAG = "Application";

  static int INCOMING_RUN_LEVEL_FIRST = 0;
  static int INCOMING_RUN_LEVEL_REMINDER = 1;

  static int ID_INCOMING = 1;
  /**
   * Serves both as the notification id and as the PendingIntent request code for the missed-call
   * notification.
   */
  static int ID_MISSED_CALL = 2;

  // Run-time application state variables...
  static int mSmartReminderState = -1;
  //
  public static String mIncomingNumber = "";
  public static boolean mIncomingFlag = false;
  //
  public static String mOutgoingNumber = "";
  public static boolean mOutgoingFlag = false;
  public static String mOutgoingReply = "";
  public static boolean mOutgoingReplyFlag = false;
  //
  public static int RINGING_TIME  = 60 - 10;
  public static int RINGBACK_TIME = 60;
  //
  public static boolean mNormalCallStartFlag = false;
  public static boolean mCallLogTopFlag = false;
  //
  public static String    SMS_KEYWORD_DEF_FOR_SEND = "Give me a call, please!";
  public static String    SMS_KEYWORD_KOR_FOR_SEND = "전화 좀 해주세요!";
  public static String    TEST_PHONE_NUMBER = "01012345678";
  //
  public static String    mSelectedNumber = "", mSelectedMessage = "";
  /**
   * Fetched on the first send and then reused by both SMS senders.
   */
  private static SmsManager mSmsManager;
  //
  public static String    STR_OK = "OK";
  public static String    STR_NOK = "NOK";
  public static int       PHONENUMBER_MAX_LENGTH = 15;
  public static int       PHONENUMBER_MIN_LENGTH = 3;
  public static int       MAX_CALL_LOG = 50;


  static int MISSED_CALL_ALERT_INCREASE_PERCENT = 35;
  static int MISSED_CALL_ALERT_MAX_COUNT = 2;
  static int MISSED_CALL_ALERT_INTERVAL = 60;

  static int IGNORE_SILENT_MODE_BY_50_UP = 101;
  static int IGNORE_SILENT_MODE_BY_100_UP = 102;

  /**
   * Reads FLAG_DEBUGGABLE from the installed application's info, so the result follows the
   * installed build. When it is true, both SMS senders show a toast instead of sending.
   */
  public static boolean isDebugMode(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public static boolean isNewFeature() {
    return false;
  }

  /**
   * Returns the title wrapped in single quotes. A null value gives ''. So does a URI
   * RingtoneManager cannot resolve, unless it is the system default ringtone URI, which shows the
   * localized default label.
   */
  public static String displayRingtoneName(Context context, String val) {
    Ringtone ringtone = null;
    if (val != null) {
      ringtone = RingtoneManager.getRingtone(context, Uri.parse(val));
    }

    String title = "";
    if (ringtone == null) {
      if (val != null && val.equals(Settings.System.DEFAULT_RINGTONE_URI.toString())) {
        title = context.getString(R.string.pref_ringtone_default);
      }
    }
    else {
      title = ringtone.getTitle(context);
    }

    return String.format(Locale.ENGLISH, "'%s'", title);
  }

  public static AlertDialog.Builder AlertDialog(Context context) {
    return new AlertDialog.Builder(context);
  }

  /**
   * Shows the one missed-collect-call notification; a tap opens the call log.
   */
  public static void startMissedCallNotification(Context context, int id, int count, boolean vibrate) {
    // On Android O and later the channel must exist before notifying; the call returns early when
    // the channel already exists or on older releases.
    createNotificationChannel(context);
    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra(Str.command, Str.calllog);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // FLAG_UPDATE_CURRENT makes an existing pending intent with this request code take the new
    // extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_MISSED_CALL, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Notification.Builder builder = L.NotificationBuilder(context, C.NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(context.getString(R.string.notification_missed_collect_call))
        .setContentText(context.getString(R.string.notification_missed_collect_call_text))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true);
    if (vibrate) {
      builder.setDefaults(Notification.DEFAULT_VIBRATE);
    }
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with the fixed ID_MISSED_CALL replaces any earlier missed-call notification instead
    // of stacking, and stopMissedCallNotification cancels that same id.
    manager.notify(ID_MISSED_CALL, builder.build());
  }

  public static void stopMissedCallNotification(Context context, int id, int count, boolean vibrate) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(ID_MISSED_CALL);
  }

  /**
   * The option picks a suffix for the base text: 1 appends "!", 2 appends "#1", 3 appends "#2",
   * and any other value sends the base text alone. These are the shapes doSmsParsing reads back.
   */
  public static void sendSmsMessage(Context context, String calledNumber, int option) {
    if (mSmsManager == null) {
      mSmsManager = SmsManager.getDefault();
    }

    // -----------------
    // collect call request sms

    String message = Application.SMS_KEYWORD_DEF_FOR_SEND;
    // The Korean text replaces the default text when localeEqualsKorea returns true; the option
    // suffix is added afterwards in both cases.
    if (L.Util.localeEqualsKorea(context)) {
      message = Application.SMS_KEYWORD_KOR_FOR_SEND;
    }

    if (option == 1) {
      message = message + "!";
    } else if (option == 2) {
      message = message + "#1";
    } else if (option == 3) {
      message = message + "#2";
    }
    Log.e(TAG, "sendSmsMessage(): " + String.format("message='%s'", message));

    // In a debuggable build no SMS is sent; the number and the message are only shown in a toast.
    if (Application.isDebugMode(context)) {
      L.Toast.show(context, "디버그: 착신번호=" + calledNumber + " ,메세지=" + message, Toast.LENGTH_LONG, Gravity
          .BOTTOM);
    } else {
      // Null sent and delivery intents mean no report of success or failure comes back to the app.
      mSmsManager.sendTextMessage(calledNumber, null, message, null, null);
    }
  }

  /**
   * Follows the same debug rule as sendSmsMessage, but sends the message text exactly as given,
   * with no keyword or suffix.
   */
  public static void sendSmsRejectMessage(Context context, String calledNumber, String message) {
    if (mSmsManager == null) {
      mSmsManager = SmsManager.getDefault();
    }

    if (Application.isDebugMode(context)) {
      L.Toast.show(context, "Debug: calledNumber= " + calledNumber + ", message=" + message, Toast.LENGTH_LONG, Gravity.CENTER);
    } else {
      mSmsManager.sendTextMessage(calledNumber, null, message, null, null);
    }
  }


  /**
   * The flag is stored in mCallLogTopFlag only for the call-log command. NEW_TASK lets this start
   * from a non-activity context such as a receiver, and SINGLE_TOP reuses a MainActivity already
   * on top.
   */
  static void startMainActivity(Context context, String command, boolean flag) {
    if (command.equals(Str.calllog)) {
      Application.mCallLogTopFlag = flag;
    }
    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra(Str.command, command);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(intent);
  }

  static String dbDateToDisplay(Context context, String val) {
    SimpleDateFormat simpleDate;
    // Parses the stored database form first; an unparseable value leaves date null, and the method
    // then returns an empty string.
    simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); // db date format yyyy-MM-dd HH:mm:ss 형태로 저장됨
    Date date = null;
    try {
      date = simpleDate.parse(val);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // ---------
    // 표시용
    if (date == null)
      return "";

    // Korean locales put the AM/PM marker before a 12-hour time and others put it after; for
    // example, an hour of 14 is shown as 02 with the PM marker.
    if (L.Util.localeEqualsKorea(context)) {
      simpleDate = new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.KOREA);
    } else {
      simpleDate = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
    }

    return simpleDate.format(date);
  }

  /**
   * Returns the minutes from now until the picker's hour and minute, wrapping past midnight. At
   * 23:50 with 00:10 picked, 10 - 1430 = -1420, and adding 1440 gives 20. Picking the current
   * minute gives 0, not a full day, and seconds are ignored.
   */
  static int diffTime(TimePicker timePicker) {
    Calendar cal = Calendar.getInstance();

    int time1 = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    int time2 = timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute();

    int val = time2 - time1;
    if (val < 0) {
      val = 24 * 60 + val;
    }
    return val;
  }

  /**
   * millis is a delay counted from now, not a wall-clock time. The parameters go under the
   * Str.alarm* keys that AlarmReceiver reads when the broadcast arrives.
   */
  static void startAlarm(Context context, long millis, String calledNumber, String displayName, int option) { // Reservation
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Request code 0 and an intent for AlarmReceiver make this PendingIntent equal to the one in
    // stopAlarm, so cancel finds it. A second startAlarm also replaces the earlier alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);

    L.FileDB.putString(context, Str.alarmCalledNumber, calledNumber);
    L.FileDB.putString(context, Str.alarmDisplayName, displayName);
    L.FileDB.putInt   (context, Str.alarmOption, option);

    Log.e(TAG, "startAlarm(): millis=" + millis + " calledNumber=" + calledNumber + " displayName=" + displayName);
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
  }

  static void stopAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);

    Log.e(TAG, "stopAlarm()...");
    alarmManager.cancel(pendingIntent);
  }

  static void startMainActivityAlarm(Context context, long millis) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Uses request code 0 like the other alarms, but the different receiver class keeps the
    // PendingIntents distinct, so this alarm and the reservation alarm do not replace each other.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MainActivityAlarmReceiver.class), 0);

    Log.e(TAG, "startMainActivityAlarm(): millis=" + millis);
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
  }

  static void stopMainActivityAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MainActivityAlarmReceiver.class), 0);

    Log.e(TAG, "stopMainActivityAlarm()...");
    alarmManager.cancel(pendingIntent);
  }

  private static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Shared by the start and stop methods so both build an equal PendingIntent; that equality is
   * what lets stopSmartReminderAlarm cancel the alarm.
   */
  private static PendingIntent getSmartReminderPendingIndent(Context context) {
    Intent intent = new Intent(context, IncomingAlarmReceiver.class);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  /**
   * The sender and reminder count are stored before scheduling so they are in place when the alarm
   * fires. A new call replaces any pending reminder alarm.
   */
  public static void startSmartReminderAlarm(Context context, long millis, String missedCallSender, int reminderCount) {
    Log.e(TAG, "startSmartReminderAlarm(): millis=" + millis + " ,sender=" + missedCallSender + " ,reminderCount=" + reminderCount);

    L.FileDB.putString(context, Str.missedCallSender, missedCallSender);
    L.FileDB.putInt(context, Str.missedCallReminderCount, reminderCount);

    PendingIntent pendingIntent = Application.getSmartReminderPendingIndent(context);

    AlarmManager alarmManager = getAlarmManager(context);
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
  }

  static void stopSmartReminderAlarm(Context context) {
    Log.e(TAG, "stopSmartReminderAlarm()...");

    PendingIntent pendingIntent = Application.getSmartReminderPendingIndent(context);
    AlarmManager alarmManager = getAlarmManager(context);
    alarmManager.cancel(pendingIntent);

    // After cancelling, the stored sender and count are reset to empty and zero.
    L.FileDB.putString(context, Str.missedCallSender, "");
    L.FileDB.putInt(context, Str.missedCallReminderCount, 0);
  }

  /**
   * The sender number comes from the shared mOutgoingNumber, so that field must be set before this
   * is called.
   */
  static void startRejectMessageActivity(Context context, String content) {
    Intent intent = new Intent(context, RejectMessageActivity.class);
    intent.putExtra("sender_number", Application.mOutgoingNumber);
    intent.putExtra("content", content);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(intent);
  }

  /**
   * Sends a broadcast with this action string, and any receiver for that action gets smsInfo in
   * the extra inSmsInfo.
   */
  static void broadcastMyInfo(Context context, String smsInfo) {
    Intent intent = new Intent("com.lanvivel.callmefree.MY_INFO");
    intent.putExtra("inSmsInfo", smsInfo);
    context.sendBroadcast(intent);
  }

  /**
   * Shows the vibrating missed-call notification and logs an incoming "I" row marked STR_NOK whose
   * display name is name(reason).
   */
  static void addMissedCollectCall(Context context, String sender, String name, String reason) {
    int id = 1;
    Application.startMissedCallNotification(context, id, 0, true);

    // --------------------
    DBHandler dbHandler = DBHandler.open(context);

    String displayName = mergeDisplayName(name, reason);

    dbHandler.insertCalllog(new Date(), sender, displayName, "", "I", STR_NOK);
    dbHandler.close();
  }

  /**
   * Returns {keyword, suffix, digits}. It returns three empty strings when the keyword is not
   * found, or when startsWith is set and the keyword is not at the start. Only the first 80
   * characters are searched, and body and keyword go through the same compress step and
   * upper-casing so their forms match.
   */
  static String[] doSmsParsing(String body, String keyword, boolean startsWith) {
    String temp;
    String[] result = {"", "", ""};

    // -----------
    // body 가 너무 길면 길이를 줄임
    if (body.length() > 80) {
      body = body.substring(0, 80);
    }

    // -----------
    // ['-', '(',')] 처리
    temp = L.String2.compress(body, " ,\n(-)").toUpperCase(Locale.ENGLISH);
    String keyword2 = L.String2.compress(keyword, " ,\n(-)").toUpperCase(Locale.ENGLISH);

    // -----------
    // parsing start...
    int start = temp.indexOf(keyword2);
    if (start < 0) {
      // not found
      return result;
    }
    if (startsWith && start != 0) {
      // 키워드가 메세지의 처음에 오지 않으면 무시한다.
      return result;
    }

    result[0] = keyword;
    // index now points just past the keyword in temp; when nothing follows it, only result[0] is
    // set.
    int index = start + keyword2.length();
    // --------------
    // Check one alpha after the content (0is this last character of text)
    if (index >= temp.length())
      return result;

    // --------------
    // allow alpha(exact: !) after the content
    String anything = temp.substring(index, index + 1);
    // A '!' is kept as the suffix itself, while a '#' is dropped and the one character after it
    // becomes the suffix. So "KEY!12" gives {keyword, "!", "12"}, "KEY#13" gives {keyword, "1",
    // "3"}, and the "#1" from sendSmsMessage yields suffix "1".
    if (anything.equals("!")) {
      result[1] = anything;
      index += anything.length();
    } else if (anything.equals("#")) {

      index += anything.length();
      // --------------
      // Check one alpha after the content (0is this last character of text)
      if (index >= temp.length())
        return result;

      anything = temp.substring(index, index + 1);
      result[1] = anything;
      index += anything.length();
    }

    // --------------
    // Check one numberic after the !, #alpha (0is this last character of text)
    if (index >= temp.length())
      return result;

    // --------------
    // allow number(0-9) after the content
    String str_number = "0123456789";
    // Digits are gathered only when the first character here is a digit. A later non-digit stops
    // the scan and returns the digits read so far, so "KEY12X" gives "12" with an empty suffix.
    if (str_number.contains(temp.substring(index, index + 1))) {

      while (index < temp.length()) {
        anything = temp.substring(index, index + 1);
        if (!str_number.contains(anything)) {
          return result;
        }
        result[2] += anything;
        index++;
      }
    }

    return result;
  }

  /**
   * Packs a name and a second part into name(company). unmergeDisplayName splits on the last
   * parentheses, so the round trip holds as long as company contains no '('.
   */
  public static String mergeDisplayName(String name, String company) {
    return name + "(" + company + ")";
  }

  /**
   * Returns null when either parenthesis is missing or the last '(' comes after the last ')'.
   * "Ann(Home)" gives {"Ann", "Home"}, and "A(b)(c)" gives {"A(b)", "c"}.
   */
  public static String[] unmergeDisplayName(String displayName) {
    int posleft = displayName.lastIndexOf('(');
    int posright = displayName.lastIndexOf(')');
    if (posleft == -1 || posright == -1 || posleft > posright)
      return null;

    String name, company;
    name    = displayName.substring(0, posleft);
    company = displayName.substring(posleft + 1, posright);

    return new String[] { name, company };
  }

  /**
   * Channels exist only from Android O. An existing channel is left untouched, so one created
   * earlier keeps its settings; a new one gets high importance and TAG as its name.
   */
  static void createNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      return;

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationChannel channel = manager.getNotificationChannel(C.NOTIFICATION_CHANNEL_ID);
    if (channel != null)
      return;

    NotificationChannel newChannel = new NotificationChannel(C.NOTIFICATION_CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_HIGH);
    manager.createNotificationChannel(newChannel);
  }
}
