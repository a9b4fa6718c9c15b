/*
 * Reads contact data by phone number. It resolves a contact id, checks whether a thumbnail or
 * full-size photo exists for an id, finds a display name by scanning stored numbers, and strips
 * formatting from number strings. getContactId returns -1 when nothing matches, and both photo
 * methods treat a negative id as "no contact" and return null. The cursors opened by these methods
 * are closed before they return.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;

public class Lanvivel2PhoneLookup {
    final String TAG = "Deowave2PhoneLookup";

    public Lanvivel2PhoneLookup() {
    }

    public Uri getPhotoUri(Context context, long contactId) {
        if( contactId<0 ) {
            return null;
        }

        // thumbnail
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        ContentResolver cr = context.getContentResolver();
        // Only whether a row exists matters; the photo data column itself is never read.
        Cursor cursor = cr.query(uri, new String[] {ContactsContract.Data.DATA15}, null, null,null);
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            cursor.close();
            return uri;
        } else {
            cursor.close();
            return null;
        }
    }

    public Uri getDisplayPhotoUri(Context context, long contactId) {
        if( contactId<0 ) {
            return null;
        }

        // full size photo
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        try {
            ContentResolver cr = context.getContentResolver();
            // Opening the descriptor proves a full-size photo exists; a missing one raises
            // FileNotFoundException, an IOException, giving null.
            AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
            afd.close();
            return uri;
        }catch (IOException e) {
            return null;
        }
    }    

    /**
     * 전화번호에서 숫자, '*', '#' (isLocal==false 이면 '+' 포함) 이외의 문자를 제거한다.
     * @param pPhoneNumFormat 전화번호 문자열
     * @param isLocal true 이면 '+' 도 제거함
     * @param deleteZero true 이면 앞쪽의 '0' 들을 제거함
     * @return pure phone number 예) 1004 => 1004
     */
    public String getPurePhoneNumber(String pPhoneNumFormat, boolean isLocal, boolean deleteZero) {
        // Builds a negated character class, e.g. "+82 (10) 1234-5678" becomes "821012345678" when
        // isLocal is true and "+821012345678" when false.
        String strValue = pPhoneNumFormat.replaceAll("[" + ((isLocal==false)?"^0-9*#+":"^0-9*#") + "]+", "");
        if( deleteZero ) {
            // Strips all leading zeros, so "0101234" becomes "101234" and "000" becomes "".
            strValue = strValue.replaceAll("^[0]+", "");
        }

        return strValue;
    }

    /**
     * 연락처에서 sender 번호와 일치하는 이름을 찾는다.
     * @param ctx
     * @param sender 찾을 전화번호
     * @return 일치하는 연락처 이름, 없으면 ""
     */
    public String getNameBest(Context ctx, String sender) {
        // Set only by an exact short-number match, where the found name is returned through
        // searchNo.
        boolean bSearch = false;
        Uri uri;
        String[] projection;
        Cursor cur;

        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        projection = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        // Scans every phone row in provider order; the first matching row wins.
        cur = ctx.getContentResolver().query(uri, projection , null, null, null);

        String name = "";
        String searchNo = "";
        // Start by moving to the first record... (if cursor is not empty)
        if (cur != null) {
            cur.moveToFirst();
            int i = 0, noSize = cur.getCount();
            for (; i<noSize; i++) {
                String phoneNo = cur.getString(1);
                if( phoneNo!=null ) {
                    // Stored numbers lose '+' and leading zeros, but sender is compared as given,
                    // so its form decides whether a match is possible.
                    String dbNo = getPurePhoneNumber(phoneNo,true,true);
                    if( phoneNo.equals(dbNo) ) {
                    }
                    // The name is taken before the match test; when the loop ends without a match
                    // it is cleared below.
                    searchNo = dbNo;
                    name = cur.getString(2);
                    // Numbers of seven or more digits match as a suffix, e.g. stored
                    // "010-1234-5678" becomes "1012345678" and matches sender "+821012345678";
                    // shorter ones like "1004" must equal sender exactly.
                    if( dbNo.length()>=7 ) {
                        if( sender.endsWith(dbNo) ) {
                            Log.d(TAG, "subPhoneNumber=" + dbNo + "(" + searchNo + ")-sender=" + sender);
                            break;
                        }
                    } else {
                        if( sender.equals(dbNo) ) {
                            bSearch = true;
                            // Both match paths end by returning the contact name: the suffix path
                            // leaves it in name, and this path moves it into searchNo.
                            searchNo = name;
                            name = "";
                            break;
                        }
                    }
                }
                cur.moveToNext();
            }
            // 일치하는 번호가 없는 경우
            if( i>=noSize ) {
                name = "";
            }
            cur.close();
        }

        if(bSearch) {
            return searchNo;
        } else {
            return name;
        }
    }

    public long getContactId(Context context, String phoneNumber) {
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };

        // The provider's phone lookup does its own number matching; the number is encoded to fit
        // in the URI path.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
        long contactId = -1;
        if (cursor != null) {
            if( cursor.getCount()>0 ) {
                cursor.moveToFirst();
                // Only the first matching contact's id is returned; with no rows the value stays
                // -1.
                contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cursor.close();
        }

        return contactId;
    }

}
