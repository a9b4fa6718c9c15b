/*
 * Edits the ID contacts. The add button writes a name and ID to t_contact through DBHandler;
 * TabContact then rebuilds its list and scrolls to that ID, and the fields are cleared. Both
 * fields get their input types from ControlEditText, and the list is enabled only between onResume
 * and onPause.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The ID contacts tab: names and IDs that TabCallActivity's picker offers, C.LIST_MAX_LENGTH at
 * most.
 */
public class TabContactActivity extends Activity {
    private Context mContext = this;
    private TabContact mTabContact = new TabContact();

    private EditText mEditTextName = null;
    private EditText mEditTextID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_contact);

        mEditTextName = (EditText) findViewById(R.id.contactEditTextName);
        mEditTextID = (EditText) findViewById(R.id.contactEditTextID);
        new ControlEditText(mContext).set(mEditTextName, C.INPUT_TYPE_NAME);
        new ControlEditText(mContext).set(mEditTextID, C.INPUT_TYPE_ID);
        TextView textViewListCount = (TextView) findViewById(R.id.contactTextViewListCount);

        mTabContact.initialize(this, mEditTextName, mEditTextID, textViewListCount);

        Button button = (Button) findViewById(R.id.contactButtonAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact(mEditTextName.getText().toString(), mEditTextID.getText().toString());
            }
        });
    }

    /**
     * An ID already listed gets the new name; a new ID is added while the list has room.
     */
    private void addContact(String name, String id) {
        // Only the ID must be filled; an empty name is stored as it is.
        if (id.isEmpty()) {
            L.Toast.show(mContext, getString(R.string.toast_empty_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }

        DBHandler dbHandler = DBHandler.open(mContext);
        boolean full = false;
        // The order matters: a listed ID is updated even when the list is full, and only a new ID
        // is refused at C.LIST_MAX_LENGTH. For example, if the limit were 20 and 20 rows existed,
        // a new ID would fail but renaming one would succeed.
        if (dbHandler.contact.count(id) > 0)
            dbHandler.contact.update(id, name);
        else if (dbHandler.contact.count(null) >= C.LIST_MAX_LENGTH)
            full = true;
        else
            dbHandler.contact.insert(id, name);
        // The database is closed before any toast or list work, on both the full path and the
        // written path.
        dbHandler.close();

        if (full) {
            L.Toast.show(mContext, getString(R.string.toast_list_full), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }

        // rebuildDataArray returns a position for id, which setSelection scrolls to once the
        // adapter has been told of the change.
        int index = mTabContact.rebuildDataArray(mContext, id);
        mTabContact.notifyDataSetChanged();
        mTabContact.setSelection(index);
        mEditTextName.setText("");
        mEditTextID.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTabContact.setEnabled(true);
    }

    @Override
    protected void onPause() {
        mTabContact.setEnabled(false);
        super.onPause();
    }
}
