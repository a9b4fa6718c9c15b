/*
 * Shows a Toast with the given text and duration, placed by the given gravity with zero x and y
 * offset.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.widget.Toast;

public class Lanvivel2Toast {
    public Lanvivel2Toast() {
    }

    public void show(Context ctx, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
