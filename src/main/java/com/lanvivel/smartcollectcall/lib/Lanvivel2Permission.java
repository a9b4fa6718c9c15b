/*
 * Checks and requests runtime permissions for one Activity on API 23 and later, and reports
 * whether a request was fully granted. Below API 23 it behaves as if nothing needs asking. check
 * returns the denied subset, or null. request asks for permissions using REQUEST_CODE. The
 * Activity's result callback should be forwarded to onRequestPermissionsResult, which accepts only
 * that code.
 */
package com.lanvivel.smartcollectcall.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Lanvivel2Permission {
    final private int REQUEST_CODE = 1000;
    private Activity mActivity = null;
    private boolean mIsAvailable = false;

    public Lanvivel2Permission(Activity activity) {
        mActivity = activity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mIsAvailable = true;
        }
    }

    /**
     * Null means either an older API or nothing missing, e.g. CAMERA granted and READ_CONTACTS
     * denied returns just READ_CONTACTS.
     */
    public String[] check(String[] permissions) {
        if( !mIsAvailable ) {   // 권한요청이없 버전
            return null;
        }

        List<String> requestPermissions = new ArrayList<>();
        for(int i=0 ; i<permissions.length ; i++) {
            if (mActivity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                requestPermissions.add(permissions[i]);
            }
        }

        if (requestPermissions.size() > 0) {
            return requestPermissions.toArray(new String[requestPermissions.size()]);
        }

        return null;
    }

    public boolean request(String[] permissions) {
        if( !mIsAvailable ) {   // 권한요청이없 버전
            // On older APIs permissions are granted at install, so success is reported without
            // asking.
            return true;
        }

        return requestPermission(mActivity, permissions);
    }

    private boolean requestPermission(Activity activity, String[] permissions) {
        // The request is asynchronous: true only means it was sent, and the outcome arrives
        // through onRequestPermissionsResult.
        mActivity.requestPermissions(permissions, REQUEST_CODE);
        return true;
    }

    public boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if( !mIsAvailable ) {   // 권한요청이없 버전
            return false;
        }

        // Success requires every result to be granted; an empty grantResults array skips the loop
        // and yields true.
        if (requestCode == REQUEST_CODE) {
            for (int i=0 ; i<grantResults.length ; i++) {
                if( grantResults[i]!=PackageManager.PERMISSION_GRANTED ) {
                    return false;
                }
            }
            return true;
        }

        // Results for other request codes are not this helper's, so they count as failure.
        return false;
    }
}
