/*
 * Keeps an in-memory array of contact rows read from the database and shows it in a ListView where
 * each row can be deleted. initialize stores the views, loads the array and attaches the adapter;
 * the list stays disabled until setEnabled(true). rebuildDataArray replaces the array the adapter
 * reads, so callers follow it with notifyDataSetChanged.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class TabContact {
    private final String TAG = "TabContact";

    /**
     * Matches the row count read from the database, but is never negative.
     */
    public int mCount = 0;
    private EditText mEditTextName = null;
    private EditText mEditTextID = null;
    private TextView mTextViewListCount = null;

    private ListView mListView = null;
    private MyArrayAdapter mAdapter = null;             // List Adapter
    private MyData[] mDataArray = null;                // List 데이터

    class MyData {  // 데이터 클래스
        String name;
        String id;

        public MyData(String name, String id){
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Must run before setEnabled, which uses mListView without a null check.
     */
    public void initialize(Activity activity, EditText editTextName, EditText editTextID, TextView textViewListCount) {

        mEditTextName = editTextName;
        mEditTextID = editTextID;
        mTextViewListCount = textViewListCount;

        // Data is loaded before the adapter is attached, so the first getCount already sees the
        // rows.
        rebuildDataArray(activity, null);

        mListView = (ListView) activity.findViewById(R.id.contactListView);
        mAdapter = new MyArrayAdapter(activity);
        mListView.setEnabled(false);
        mListView.setAdapter(mAdapter);

    }

    public void notifyDataSetChanged() { if (mAdapter != null) mAdapter.notifyDataSetChanged(); }
    public void setSelection(int position) { if (mListView != null) mListView.setSelection(position); }
    public void setEnabled(boolean enabled) {
        mListView.setEnabled(enabled);
    }

    /**
     * Returns the index of the row whose id equals finderID, or -1 for null or no match. For
     * example, a match on the third row returns 2. With duplicate ids, the last match wins.
     */
    public int rebuildDataArray(Context context, String finderID) {
        int index = -1;

        DBHandler dbHandler = DBHandler.open(context);
        int count = dbHandler.contact.count(null);
        Log.d(TAG, "rebuildDataArray(): count=" + count);

        mCount = count;
        if (mCount < 0) mCount = 0;
        MyData[] dataArray = new MyData[mCount];

        Cursor c = dbHandler.contact.select();
        for (int i=0;i<count;i++) {
            String name = c.getString(c.getColumnIndex("display_name"));
            String id = c.getString(c.getColumnIndex("user_id"));

            dataArray[i] = new MyData(name, id);
            if (finderID != null && finderID.equals(id))
                index = i;

            //차례대로 이동
            c.moveToNext();
        }
        c.close();

        dbHandler.close();

        updateListCount(context, count);

        // The new array replaces the old one only after it is filled, so the adapter never reads a
        // partly built array.
        mDataArray = dataArray;

        return index;
    }

    private void updateListCount(Context context, int count) {
        if (mTextViewListCount != null) {
            // The denominator is C.LIST_MAX_LENGTH. For example, 7 rows shows "7/100".
            String strText = String.format(Locale.ENGLISH, "%d/%d", count, C.LIST_MAX_LENGTH);
            mTextViewListCount.setText(strText);
        }
    }

    /**
     * The ArrayAdapter is built without items. getCount and getView read mDataArray directly, so
     * every rebuild is visible after a notify.
     */
    class MyArrayAdapter extends ArrayAdapter {
        Activity context;

        MyArrayAdapter(Activity context) {
            super(context, R.layout.activity_tab_contact_row);
            this.context = context;
        }

        public int getCount() {
            if (mDataArray == null)
                return 0;
            return mDataArray.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            if (convertView==null)
                convertView = inflater.inflate(R.layout.activity_tab_contact_row, null);

            TextView textName = (TextView) convertView.findViewById(R.id.contactRowTextViewName);
            textName.setText(mDataArray[position].name);

            TextView textID = (TextView) convertView.findViewById(R.id.contactRowTextViewUserID);
            textID.setText(mDataArray[position].id);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.contactRowImageViewDel);
            // The listener is set again on every getView, so a recycled row deletes the contact
            // for its current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = mDataArray[position].id;
                    String phoneNumber = L.Util.getNumberFromPhoneNumber(id);
                    // The id is reduced with L.Util.getNumberFromPhoneNumber. An empty result
                    // deletes nothing; otherwise the row is deleted by that number, the list is
                    // reloaded and the view is refreshed.
                    if (phoneNumber.equals("")) {
                    } else {
                        DBHandler dbHandler = DBHandler.open(context);
                        dbHandler.contact.delete(phoneNumber);
                        dbHandler.close();

                        rebuildDataArray(context, null);
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

}
