/*
 * Listens to notifications posted and removed by other apps, and offers static helpers to check
 * and request notification access. Both callbacks skip the system package and this app. For posted
 * notifications it reads the title, text and sub text, drops those without a title and alert-once
 * ones from the default SMS app, and logs the rest. For the default SMS app only, a removal stores
 * the removal time in preferences. startPermission and onResumeCheckPermission share a static
 * flag, so the check on resume counts only after the user has gone to the settings screen from the
 * dialog.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Iterator;
import java.util.Set;

public class NotificationManagerService extends NotificationListenerService {
	private static String TAG = "1#" + "NotificationManagerService";
	/**
	 * Set when the user taps OK in the access dialog and reset each time the dialog is opened;
	 * static, so it survives between activity instances.
	 */
	private static boolean mStartPermissionFlag = false;
	private Context mContext = this;
	private String mPackageNameAndroid = "android";
	private String mMyPackageName = "";

    /**
     *
     * @param context
     * @return true if this app is an enabled notification listener, false otherwise
     */
	public static boolean checkPermission(Context context) {
		// Looks for this app's package among the packages enabled as notification listeners,
		// skipping null entries.
		Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
		String packageName = context.getPackageName();
		String s;
		Iterator<String> iter = packageNames.iterator();
		while (iter.hasNext()) {
			s = iter.next();
			if (s == null) continue;
			if (s.equals(packageName)) {
                return true;
			}
		}
		return false;
	}

	public static void startPermission(final Activity activity) {
		mStartPermissionFlag = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(Html.fromHtml(getHtml(activity)));
        dialog.setTitle(activity.getString(R.string.popup_last_permission_required_title));
        dialog.setPositiveButton(R.string.btn_ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_NOTIFICATION_LISTENER_SETTINGS
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    // Opens the system screen where the user grants notification access; the flag
                    // is set afterwards so that a later onResume can check the result.
                    activity.startActivity(intent);
                    mStartPermissionFlag = true;
                }
            });
        dialog.show();
	}

	public static boolean onResumeCheckPermission(Activity activity) {

		// Returns false until the user has left through the dialog, so an ordinary resume shows no
		// toast. After that it returns true if access was granted, or else shows a toast and
		// returns false.
		if (!mStartPermissionFlag) return false;

		boolean fRet = NotificationManagerService.checkPermission(activity);
		if (!fRet) {
			L.Toast.show(activity, activity.getString(R.string.toast_permission_all_allowed), Toast.LENGTH_LONG, Gravity.CENTER);
			return false;
		}
        return true;
	}

	private static String getHtml(Context context) {
        return context.getString(R.string.permission_notification_access);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		mMyPackageName = getPackageName();
		Log.e(TAG, "onCreate()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn == null) return;
		String packageName = sbn.getPackageName();

		if (packageName.equalsIgnoreCase(mPackageNameAndroid)) return;
		if (packageName.equalsIgnoreCase(mMyPackageName)) return;

        // The default SMS package can be null, in which case no package counts as the SMS app.
        String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        boolean fDefaultSMSPackageName = false;
		if (defaultSMSPackageName != null) {
            if (defaultSMSPackageName.equalsIgnoreCase(packageName)) fDefaultSMSPackageName = true;
        }

		Notification nf = sbn.getNotification();
		if (nf == null) return;
		String title, text, subText;
		// A ClassCastException while reading the extras ends handling of this notification without
		// logging its content.
		try {
            Bundle bundle = nf.extras;
            CharSequence title_c = bundle.getCharSequence(Notification.EXTRA_TITLE);
            if (title_c != null) title = title_c.toString();
            else title = null;
            CharSequence text_c =  bundle.getCharSequence(Notification.EXTRA_TEXT);
            if (text_c != null) text = text_c.toString();
            else text = null;
            CharSequence subText_c = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);
            if (subText_c != null) subText = subText_c.toString();
            else subText = null;
        }
        catch (ClassCastException err) {
            Log.e(TAG, "onNotificationPosted(): ClassCastException=" + err.getMessage());
            return;
        }
        if (title == null) return;

        Log.e(TAG, "onNotificationPosted(): FLAG_ONLY_ALERT_ONCE=" + (nf.flags & NotificationCompat.FLAG_ONLY_ALERT_ONCE));

        // From the default SMS app, notifications carrying the alert-once flag are dropped; other
        // apps' notifications pass regardless of the flag.
        if (fDefaultSMSPackageName && (nf.flags & NotificationCompat.FLAG_ONLY_ALERT_ONCE) != 0) {
            return;
        }

		Log.i(TAG, "onNotificationPosted(): PackageName:" + packageName);
		Log.i(TAG, "onNotificationPosted(): title:" + title);
		Log.i(TAG, "onNotificationPosted(): text:" + text);
		Log.i(TAG, "onNotificationPosted(): subText:" + subText);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (sbn == null) return;
		String packageName = sbn.getPackageName();

		if (packageName.equalsIgnoreCase(mPackageNameAndroid)) return;
		if (packageName.equalsIgnoreCase(mMyPackageName)) return;

		Log.d(TAG, "onNotificationRemoved() - " + sbn.toString());

		String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        boolean fDefaultSMSPackageName = false;
		if (defaultSMSPackageName != null) {
            if (defaultSMSPackageName.equalsIgnoreCase(packageName)) fDefaultSMSPackageName = true;
        }
        // Only removals from the default SMS app are recorded, by storing the current time under
        // C.prefXmsNotificationRemovedTime.
        if (!fDefaultSMSPackageName) return;

        L.Pref.putLong(mContext, C.prefXmsNotificationRemovedTime, System.currentTimeMillis());
	}
}
