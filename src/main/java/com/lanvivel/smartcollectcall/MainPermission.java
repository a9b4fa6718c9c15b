/*
 * Shows a rationale dialog and asks for the phone-call, phone-state and contacts runtime
 * permissions through Lanvivel2Permission, then reports the outcome to the subclass through
 * onResultMainPermission. start picks a permission group by request id and filters it with check.
 * It then either calls back at once with PERMISSION_ALREADY_GRANTED, or shows a dialog whose OK
 * button starts the system request. The host activity must forward its onRequestPermissionsResult
 * here, which calls back with PERMISSION_REQUEST_RESULT and the id saved by the last start.
 */
package com.lanvivel.smartcollectcall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Permission;

import java.util.Locale;

public abstract class MainPermission {

    /**
     * Request ids index the rows of mPermissionArray and mPermissionDisplayArray. Only row 0
     * exists, so REQUEST_ID_NONE is just the value held before any start call, and passing it to
     * start would throw ArrayIndexOutOfBoundsException.
     */
    static final int REQUEST_ID_NONE = -1;
    static final int REQUEST_ID_DEFAULT = 0;

    /**
     * Event ids passed as the first argument of onResultMainPermission, telling an answer given
     * without any prompt from one that followed a system prompt.
     */
    static final int PERMISSION_ALREADY_GRANTED = 1;
    static final int PERMISSION_REQUEST_RESULT = 2;

    abstract public void onResultMainPermission(int eventID, int permission_request_id, boolean grantedAllPermission);


    private String mPermissionArray[][] = {
            {
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS
            }
    };

    /**
     * Each row matches a row of mPermissionArray; column 0 holds the Korean HTML text and column 1
     * the English one, chosen in getHtml.
     */
    private String mPermissionDisplayArray[][] = {
            {
                    "<small>어플리케이션이 정상적으로 동작하기 위해 다음과 같은 권한이 필요합니다.</small><br><br>" +
                    "1. 전화 걸기 및 관리<br>" +
                    "<small>사용자가 콜렉트콜을 수락하면, 콜렉트콜 발신자에게 실제 전화를 겁니다.<br></small><br>" +
                    "2. 주소록 액세스<br>" +
                    "<small>콜렉트콜을 수신하면 발신자 정보를 주소록에서 찾아서 표시합니다.<br></small>",

                    "<small>The following permissions are required for the application to operate properly.</small><br><br>" +
                    "1. To make and manage phone calls<br>" +
                    "<small>When the user accepts the collect call, the actual call is made to the sender of the collect call.<br></small><br>" +
                    "2. To access your contacts<br>" +
                    "<small>When a collect call is received, the caller information is searched and displayed in the address book.<br></small>",
            }
    };


    private Activity mActivity = null;
    private Lanvivel2Permission mPermission = null;
    private int mRequestID = REQUEST_ID_NONE;
    private String mRequestPermissions[] = null;

    public MainPermission(Activity activity) {
        mActivity = activity;
        mPermission = new Lanvivel2Permission(mActivity);
    }

    public void start(int request_id) {
        mRequestID = request_id;
        mRequestPermissions = mPermissionArray[mRequestID];

        // check's result replaces the full list, so the OK button later requests only what it
        // returned; null means nothing is left to ask for.
        mRequestPermissions = mPermission.check(mRequestPermissions);
        if(mRequestPermissions == null) { // All permissions already granted
            // Callback
            onResultMainPermission(PERMISSION_ALREADY_GRANTED, mRequestID, true);
            return;
        }

        // Some permissions not-granted, require permission
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
            builder.setView(view);

            TextView tv = (TextView)view.findViewById(R.id.permissionTextView);
            tv.setText(Html.fromHtml(getHtml()));

            builder.setTitle(mActivity.getString(R.string.popup_permission_required_title));
            builder.setNeutralButton(R.string.btn_ok,  new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog only explains; the system prompt starts here, and its answer
                    // arrives later through onRequestPermissionsResult.
                    mPermission.request(mRequestPermissions);
                }
            });

            builder.show();
        }
    }

    private String getHtml() {
        String html = "";

        // A Korean locale picks column 0 and any other locale picks column 1 of the row chosen by
        // the last start call.
        if (L.Util.localeEqualsKorea(mActivity)) {
            html = String.format(Locale.ENGLISH, mPermissionDisplayArray[mRequestID][0]);
        } else {
            html = String.format(Locale.ENGLISH, mPermissionDisplayArray[mRequestID][1]);
        }

        return html;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant result comes from Lanvivel2Permission, while the callback reuses mRequestID
        // from the last start call rather than requestCode.
        boolean grantedAllPermission = mPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Callback
        onResultMainPermission(PERMISSION_REQUEST_RESULT, mRequestID, grantedAllPermission);

        return grantedAllPermission;
    }

}
