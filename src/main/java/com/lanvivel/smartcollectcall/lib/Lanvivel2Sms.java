package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.provider.Telephony;

public class Lanvivel2Sms {
    public Lanvivel2Sms() {
    }

    /**
     * SMS 가능여부 알아내기
     * @return the default SMS app's package name, or "" when the phone has none
     */
    public String isAviliableSMS(Context ctx) {
        String packageName = Telephony.Sms.getDefaultSmsPackage(ctx);
        return (packageName == null) ? "" : packageName;
    }
}
