// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of one push message, taken from
// the extras of the intent that Google Play services delivers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras == null)
            return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String)
                mData.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
