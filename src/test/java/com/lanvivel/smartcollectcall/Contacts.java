/*
 * Serves a fixed address book through a ContentProvider registered under the contacts authority.
 * install() replaces the static rows and registers the provider, so it must run before the code
 * under test queries contacts; the rows stay in the static list across tests until the next
 * install. query answers with a MatrixCursor holding exactly the requested columns. Photo URIs get
 * an empty cursor, phone-lookup URIs get only rows whose number equals the URI's last path
 * segment, and any other URI gets every row. Writes change nothing.
 */
package com.lanvivel.smartcollectcall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book, as the host's contacts provider serves it: one phone row per
 * {id, number, name}; no photos.
 */
public class Contacts extends ContentProvider {
    /**
     * row[0] must parse as a long, because it fills both id columns.
     */
    static final List<String[]> rows = new ArrayList<>();

    public static void install(String[]... contacts) {
        rows.clear();
        for (String[] contact : contacts)
            rows.add(contact);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().contains("photo"))
            return cursor;
        boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
        for (String[] row : rows) {
            // The lookup compares numbers as exact strings, so a formatted number does not match
            // its bare digits.
            if (lookup && !row[1].equals(uri.getLastPathSegment()))
                continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // A column that is not recognised stays null in the row.
                if (column.equals(ContactsContract.Contacts._ID) || column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    values[i] = Long.parseLong(row[0]);
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    values[i] = row[1];
                else if (column.equals(ContactsContract.Contacts.DISPLAY_NAME))
                    values[i] = row[2];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
