/*
 * Loads every phone-number row from the contacts provider into parallel arrays sorted by display
 * name, then lists them filtered by the text in the search box. Each filter pass writes the
 * matching row indexes into mIndex and sets mMatchCount. The adapter maps each list position
 * through mIndex into the arrays and shows only mMatchCount rows. Tapping a row sends its plain
 * number to the main activity's dialpad, and long-pressing offers to add it to favorites. Contact
 * photos are looked up the first time a row is drawn and then cached per row.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class PhonebookActivity extends Activity {
    final String TAG = "PhonebookActivity";
    private Context mThis = this;

    private EditText mEditTextSearch = null;
    private ListView mListView = null;
    private InputMethodManager mImm = null;
    /**
     * True until the first onPause; the search box click handler uses toggleSoftInputFromWindow
     * while it is true and showSoftInput afterwards.
     */
    private boolean mImmFirstFlag = true;
    private NewArrayAdapter mAdapter = null;

    /**
     * Parallel arrays indexed by cursor row, all sized by getContactList; only the first
     * mMatchCount entries of mIndex are valid list-position-to-row mappings.
     */
    private String mDisplayName[] = null;
    private String mPhoneNumber[] = null;
    private long  mContactID[] = null;
    private Uri   mPhotoUri[] = null;
    /**
     * Marks rows whose photo lookup has already run, so a contact found to have no photo (null
     * URI) is not looked up again.
     */
    private boolean mPhotoUriFlag[] = null;
    private int mIndex[] = null;
    private int mTotalCount = 0;
    private int mMatchCount = 0;
    /**
     * Last filtered text; getMatchList compares against it to skip refiltering when the text has
     * not changed.
     */
    private String mLastString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook);

        mEditTextSearch = findViewById(R.id.phonebookEditTextSearch);
        mListView = findViewById(R.id.phonebookListView);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Both counts start at the full list because getContactList leaves mIndex as the identity
        // mapping. This must run before the adapter is built, since the adapter constructor takes
        // mDisplayName.
        mTotalCount = mMatchCount = getContactList();
        // Seeding with the current text makes an afterTextChanged that leaves the text unchanged
        // return -1 instead of refiltering.
        mLastString = mEditTextSearch.getText().toString();

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mListView.setEnabled(false);
                int nCount = getMatchList();
                // -1 means the text is unchanged, so the old count and adapter stay. Otherwise the
                // adapter is detached and reattached so the list rebuilds its rows with the new
                // mMatchCount.
                if (nCount > -1) {
                    mListView.setAdapter(null);
                    mMatchCount = nCount;
                    mListView.setAdapter(mAdapter);
                }
                mListView.setEnabled(true);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        mEditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (!isFocus) {
                    mImm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
                }
            }
        });
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mImmFirstFlag) {
                    mImm.toggleSoftInputFromWindow(mEditTextSearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 1);
                } else {
                    mImm.showSoftInput(mEditTextSearch, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a place in the filtered list, so it goes through mIndex to reach the
                // row in the arrays.
                Application.mSelectedNumber = L.Phone.getPlainNumberFormat(mPhoneNumber[mIndex[position]]);
                Application.mSelectedMessage = "";
                Application.startMainActivity(mThis, Str.dialpad, false);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemLongClick");
                // The number and name are read back from the row's views rather than the arrays;
                // newlines are stripped from the number before use.
                String phoneNumber = ((TextView) view.findViewById(R.id.phonebookTextViewPhoneNumber)).getText().toString();
                phoneNumber = phoneNumber.replace("\n","");
                String displayName = ((TextView) view.findViewById(R.id.phonebookTextViewDisplayName)).getText().toString();
                showMenuDialog(phoneNumber, displayName);
                return true;
            }
        });

        mAdapter = new NewArrayAdapter(this);
        // The list starts disabled and is enabled in onResume.
        mListView.setEnabled(false);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shows a one-item menu titled with the contact name. Choice 0 opens the database, inserts or
     * updates a favorite keyed by the plain number with an empty third field, closes it, and shows
     * a toast.
     */
    private void showMenuDialog(final String myPhoneNumber, final String myDisplayName) {
        final String[] menuItems = new String[] {
                getString(R.string.popup_add_to_favorites) };
        final String sPlainPhoneNumber = L.Phone.getPlainNumberFormat(myPhoneNumber);
        Application.AlertDialog(mThis).setTitle(myDisplayName).setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DBHandler dbHandler = DBHandler.open(mThis);
                    dbHandler.favoritesList.insertUpdate(sPlainPhoneNumber, myDisplayName, "");
                    dbHandler.close();
                    L.Toast.show(mThis, getString(R.string.toast_add_to_favorites_completed), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mListView.setEnabled(true);
    }
    @Override
    public void onPause() {
        // From the first pause on, clicks on the search box use showSoftInput.
        mImmFirstFlag = false;
        mListView.setEnabled(false);
        Log.d(TAG, "onPause");
        super.onPause();
    }
    @Override
    public void onDestroy() {
        mListView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Case-sensitive substring match on name or number; rows with null fields are skipped for that
     * field. Example: text "12" against numbers "0123", "0456", "1200" gives mIndex [0, 2] and
     * returns 2. Empty text matches every row, because contains("") is true. Returns -1 without
     * touching mIndex when the text equals mLastString.
     */
    private int getMatchList() {
        String findingString = mEditTextSearch.getText().toString();
        if (mLastString.equals(findingString)) return -1;
        mLastString = findingString;
        Log.d(TAG, "Word changed to " + mLastString);
        int nCount = 0;
        for (int index = 0; index < mTotalCount; index ++) {
            if ((mDisplayName[index] != null && mDisplayName[index].contains(findingString)) ||
                (mPhoneNumber[index] != null && mPhoneNumber[index].contains(findingString))) {
                mIndex[nCount] = index;
                nCount ++;
            }
        }
        return nCount;
    }

    /**
     * Queries the phone data table, so a contact with two numbers yields two rows, ordered by
     * display name with locale collation. Returns the row count, or 0 when the query returns no
     * cursor.
     */
    private int getContactList() {
        Uri contacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
        Cursor managedCursor = mThis.getContentResolver().query(contacts, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        int nCount = 0;
        if( managedCursor != null) {
            // Columns are read by their position in the projection: 0 is the contact id, 1 the
            // number, 2 the name. Each loop pass advances the cursor one row.
            managedCursor.moveToFirst();
            nCount = managedCursor.getCount();
            Log.e(TAG, "getContactList(): nCount="+nCount);
            mDisplayName = new String[nCount];
            mPhoneNumber = new String[nCount];
            mContactID = new long[nCount];
            mPhotoUri = new Uri[nCount];
            mPhotoUriFlag = new boolean[nCount];
            mIndex = new int[nCount];
            for (int iCount = 0; iCount < nCount; iCount++) {
                mContactID[iCount] = managedCursor.getLong(0);
                // The number is stored in its getPurePhoneNumber form, and search text is matched
                // against this form.
                mPhoneNumber[iCount] = L.PhoneLookup.getPurePhoneNumber(managedCursor.getString(1), false, false);
                mDisplayName[iCount] = managedCursor.getString(2);
                // Photo lookup is deferred to getView.
                mPhotoUri[iCount] = null;
                mPhotoUriFlag[iCount] = false;
                mIndex[iCount] = iCount;
                managedCursor.moveToNext();
            }
            managedCursor.close();
        }
        return nCount;
    }

    /**
     * getCount returns mMatchCount rather than the length of the array given to super, and getView
     * reads through mIndex, so only the filtered rows appear.
     */
    class NewArrayAdapter extends ArrayAdapter {
        Activity context;
        NewArrayAdapter(Activity context) {
            super(context, R.layout.activity_phonebook_list_row, mDisplayName);
            this.context = context;
        }
        @Override
        public int getCount() { return mMatchCount; }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A recycled row view is reused; a new one is inflated only when none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_phonebook_list_row, null);
            }
            TextView textViewDisplayName = view.findViewById(R.id.phonebookTextViewDisplayName);
            textViewDisplayName.setText(mDisplayName[mIndex[position]]);
            TextView textViewPhoneNumber = view.findViewById(R.id.phonebookTextViewPhoneNumber);
            textViewPhoneNumber.setText(mPhoneNumber[mIndex[position]]);
            ImageView imageViewPicture = view.findViewById(R.id.phonebookImageViewPicture);
            Log.e(TAG, "getView(): position="+position+", mIndex="+mIndex[position]+", mDisplayName="+mDisplayName[mIndex[position]]+", mPhoneNumber="+mPhoneNumber[mIndex[position]]);
            // Photo URI is looked up lazily, once per contact
            if (!mPhotoUriFlag[mIndex[position]]) {
                mPhotoUriFlag[mIndex[position]] = true;
                mPhotoUri[mIndex[position]] = L.PhoneLookup.getPhotoUri(mThis, mContactID[mIndex[position]]);
            }
            Uri uri = mPhotoUri[mIndex[position]];
            // Rows without a photo URI get the default person icon.
            if (uri == null) {
                imageViewPicture.setImageResource(R.drawable.ic_person_11);
            } else {
                imageViewPicture.setImageURI(uri);
            }
            return(view);
        }
    }
}
