package com.lanvivel.smartcollectcall.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.Locale;

public class Lanvivel2Util {
    public Lanvivel2Util() {
    }

    public String getTag(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * Starts cls, with one string extra when extraName is not null and the given intent flags when
     * not null. A context that is not an Activity adds FLAG_ACTIVITY_NEW_TASK.
     */
    public void startActivity(Context ctx, Class<?> cls, String extraName, String extraValue, Integer flags) {
        Intent intent = new Intent(ctx, cls);
        if (extraName != null)
            intent.putExtra(extraName, extraValue);
        if (flags != null)
            intent.addFlags(flags);
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public boolean localeEqualsKorea(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage().equals(Locale.KOREAN.getLanguage());
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public void openAppStore(Context ctx, String packageName, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(ctx.getPackageManager()) == null)
            intent.setData(Uri.parse(getStoreUrl(packageName)));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens the SMS app with a message that recommends the app, to the number when not null.
     * @return false when the phone has no SMS app
     */
    public boolean tellFriendBySMS(Context ctx, String packageName, String message, String number) {
        if (new Lanvivel2Sms().isAviliableSMS(ctx).equals(""))
            return false;

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", (message + " " + getStoreUrl(packageName)).trim());
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }

    public void touchVibration(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(30);
    }

    public float dp2px(Context ctx, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the picture within the given share of the display's width and height.
     */
    public void adjustImageViewToDefaultDisplay(Activity activity, ImageView imageView, float widthRatio, float heightRatio) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth((int) (metrics.widthPixels * widthRatio));
        imageView.setMaxHeight((int) (metrics.heightPixels * heightRatio));
    }

    /**
     * Drops the separators of a formatted number: "(010) 1234-5678" gives "01012345678".
     */
    public String getNumberFromPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("[\\s().\\-]", "");
    }
}
