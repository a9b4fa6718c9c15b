package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A maintenance trace kept in its own SharedPreferences file: timestamped lines, newest last. Only
 * the last MAX_LINES lines are kept.
 */
public class Lanvivel2Trace {
    private final String FILE_NAME = "Lanvivel2Trace";
    private final String KEY = "trace";
    private final int MAX_LINES = 100;

    public Lanvivel2Trace() {
    }

    public void add(Context ctx, String tag, String message) {
        String trace = get(ctx) + line(tag, message);
        String[] lines = trace.split("\n");
        if (lines.length > MAX_LINES)
            trace = String.join("\n", Arrays.copyOfRange(lines, lines.length - MAX_LINES, lines.length)) + "\n";
        put(ctx, trace);
    }

    public String get(Context ctx) {
        return prefs(ctx).getString(KEY, "");
    }

    /**
     * Clears the trace, leaving one line that says who cleared it.
     */
    public void init(Context ctx, String tag, String message) {
        put(ctx, line(tag, message));
    }

    private String line(String tag, String message) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        return time + " " + tag + ": " + message + "\n";
    }

    private SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private void put(Context ctx, String trace) {
        prefs(ctx).edit().putString(KEY, trace).commit();
    }
}
