/*
 * Manages the draw-over-other-apps permission and a tiny always-on-top window that records when
 * the user touches anywhere outside it. The static checkPermission and onActivityResult pair sends
 * the user to the system overlay settings and reports whether the permission is now held. On an
 * instance, createTopView adds the window and registers a broadcast receiver, and destroyTopView
 * removes both. mRunFlag keeps these two calls paired, so neither runs twice in a row. Each
 * outside touch stores the current time in preferences under Str.prefOutsideTouchTime.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MissedCallTopView {

    private final String TAG = "MissedCallTopView";

    private final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";


    /**
     * Request code handed to startActivityForResult in checkPermission and matched in
     * onActivityResult; it only has to differ from the activity's other request codes.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * Returns true at once below Android M or when overlays are already allowed. Otherwise it
     * shows the explanation dialog and returns false. The answer comes back through the activity's
     * onActivityResult, which should be passed on to the static onActivityResult below.
     */
    static public boolean checkPermission(final Activity activity) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(activity))) {
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
                builder.setView(view);

                TextView tv = (TextView)view.findViewById(R.id.permissionTextView);
                tv.setText(Html.fromHtml(getHtml(activity)));

                builder.setTitle(activity.getString(R.string.popup_additional_permission_required_title));
                builder.setPositiveButton(R.string.dw_btn_ok,  new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                });

                builder.show();
            }

            return false;
        }

        return true;
    }

    private static String getHtml(final Activity activity) {
        return activity.getString(R.string.permission_overlay);
    }

    /**
     * Returns false only when the result belongs to the overlay request and overlays are still not
     * allowed, showing a toast in that case; any other request code, or a device below M, yields
     * true.
     */
    static public boolean onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        boolean allMainPermissionGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                if (!Settings.canDrawOverlays(activity)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    allMainPermissionGranted = false;

                    L.Toast.show(activity,
                            activity.getString(R.string.toast_permission_all_allowed),
                            Toast.LENGTH_LONG,
                            Gravity.CENTER);
                }
            }
        }

        return allMainPermissionGranted;
    }

    private ImageView mImageViewTop = null;
    private WindowManager mWindowManager = null;

    private boolean mRunFlag = false;

    // Top View
    public void createTopView(final Context context) {
        // Settings.canDrawOverlays exists only from Android M, so older versions are treated as
        // allowed without a check.
        boolean overlayPermission = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(context))) {
            overlayPermission = false;
        }

        if(overlayPermission) {
            createTopView_X(context);
        }
    }

    /**
     * Pass the same context used in createTopView, because the receiver is unregistered from this
     * context and unregisterReceiver throws IllegalArgumentException for a receiver not registered
     * on it.
     */
    public void destroyTopView(final Context context) {
        boolean overlayPermission = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(context))) {
            overlayPermission = false;
        }

        // A view created before the permission was revoked is still torn down.
        if(overlayPermission || mRunFlag) {
            destroyTopView_X(context);
        }
    }


    private void createTopView_X(final Context context) {
        // The flag turns a second create into a no-op, so the receiver is not registered twice and
        // no second window is added.
        if (mRunFlag == true) {
            return;
        }
        mRunFlag = true;


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGED_ACTION);
        // Registered before the window is added and unregistered in destroyTopView_X.
        context.registerReceiver(mButtonEventReceiver, intentFilter);


        // Tiny overlay at the top of the screen that records outside touches
        mImageViewTop = new ImageView(context);
        if (Application.isDebugMode(context)) {
            mImageViewTop.setBackgroundColor(Color.RED);
        }
        int layoutParamsType;
        // Apps targeting Android O and later cannot use TYPE_PHONE for overlays and must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // A square window, L.Util.dp2px(context, 5) on each side. FLAG_WATCH_OUTSIDE_TOUCH
        // delivers ACTION_OUTSIDE for touches beyond the window. FLAG_NOT_FOCUSABLE leaves key
        // input with whatever is underneath, and FLAG_SHOW_WHEN_LOCKED keeps the window above the
        // lock screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                (int) L.Util.dp2px(context, 5),
                (int) L.Util.dp2px(context, 5),
                layoutParamsType,
                (
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ),
                PixelFormat.TRANSLUCENT );

        layoutParams.gravity =  Gravity.TOP;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // When getSystemService returns null the view is not added, but mRunFlag is already true
        // and the receiver registered, so destroyTopView_X still unregisters it later.
        if (mWindowManager != null) {
            mWindowManager.addView(mImageViewTop, layoutParams);

            mImageViewTop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e(TAG, "onTouch(NotificationScreenSvc): motionEvent=" + event);
                    // Only the time of an outside touch is stored. Returning false leaves every
                    // event unconsumed.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        long currentTimeMSEC = System.currentTimeMillis();
                        L.Pref.putLong(context, Str.prefOutsideTouchTime, currentTimeMSEC);
                    }

                    return false;
                }
            });
        }
    }


    private void destroyTopView_X(final Context context) {
        // Returning while not running keeps unregisterReceiver from being called for a receiver
        // that is not registered, which would throw.
        if (mRunFlag == false) {
            return;
        }
        mRunFlag = false;


        if(mImageViewTop != null) {
            if(mWindowManager != null) {
                // Removed through the same WindowManager that added it; nulling the view lets the
                // next create build a fresh one.
                mWindowManager.removeView(mImageViewTop);
            }
            mImageViewTop = null;
        }


        context.unregisterReceiver(mButtonEventReceiver);
    }

    /**
     * Registered for VOLUME_CHANGED_ACTION in createTopView_X; on that action it only writes log
     * lines.
     */
    private BroadcastReceiver mButtonEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceiver(): intent=" + intent);
            if (intent.getAction().equals(VOLUME_CHANGED_ACTION)) {
                Log.e(TAG, "onReceiver(): VOLUME_CHANGED_ACTION detected .. ERROR, NO ACTION !!!");
            }
        }
    };

}
