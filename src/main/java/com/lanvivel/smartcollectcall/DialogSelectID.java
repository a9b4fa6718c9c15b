/*
 * Reads every ID contact row into parallel name and ID arrays, then closes the database before any
 * dialog appears, so the picker works only on these copies. Tapping an entry hands the matching
 * name and ID to the subclass's onSelectedDialogSelectID.
 */
package com.lanvivel.smartcollectcall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

/**
 * Lists the ID contacts (t_contact) to pick the called ID from.
 */
public abstract class DialogSelectID {
    private Context mContext;

    public DialogSelectID(Context context) {
        mContext = context;
    }

    public abstract void onSelectedDialogSelectID(String name, String id);

    /**
     * @return the number of ID contacts; with 0 no dialog is shown
     */
    public int show() {
        DBHandler dbHandler = DBHandler.open(mContext);
        Cursor c = dbHandler.contact.select();
        int count = c.getCount();
        // The three arrays share one index: item i is shown as "name (id)", e.g. "Mom (mom01)",
        // and a tap on position i returns names[i] and ids[i].
        final String[] names = new String[count];
        final String[] ids = new String[count];
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = c.getString(c.getColumnIndex("display_name"));
            ids[i] = c.getString(c.getColumnIndex("user_id"));
            items[i] = names[i] + " (" + ids[i] + ")";
            c.moveToNext();
        }
        c.close();
        dbHandler.close();

        // With an empty table show() returns 0 without building a dialog, so the caller can react
        // to that count.
        if (count == 0)
            return 0;

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.popup_title_select_id)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectedDialogSelectID(names[which], ids[which]);
                    }
                })
                .show();
        return count;
    }
}
