/*
 * Shows the saved favorites as a grid of cells, each with a display name, phone number and contact
 * photo. Every onResume reads the favorites table through DBHandler into four parallel arrays
 * indexed by grid position and attaches a fresh ImageAdapter, while onPause detaches it. A tap
 * hands the row's number and message to Application and opens the dial pad; a long press offers to
 * delete the row, after which the list is rebuilt. The listeners and the adapter share the arrays
 * and mRecentCount, so buildList must fill them before an adapter is set.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class Tab2Activity extends Activity {
	
	private final String TAG = "Tab2Activity";
	private Context mThis = this;
	/**
	 * Parallel arrays filled by buildList: index i in each holds the same favorites row, matching
	 * grid position i.
	 */
	private String[] mPhoneNumber = null;
	private String[] mDisplayName = null;
	private String[] mShowMessage = null;
	private String[] mUpdateTime = null;
	/**
	 * Row count from the last buildList; the adapter's getCount returns it, so it bounds every
	 * array index the grid uses.
	 */
	private int mRecentCount = 0;
	private GridView mGridView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab2);

        mGridView = (GridView) findViewById(R.id.gridViewTab2);
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "onItemClick(arg2=" + position + ", arg3=" + id + ")");
				
				Application.mSelectedNumber = mPhoneNumber[position];  // 将要打电话的号码
				Application.mSelectedMessage = mShowMessage[position];
				// The number and message reach the dial pad through static fields of Application,
				// so both must be set before the activity is started.
				Application.startMainActivity(mThis, Str.dialpad, false);
			}
        });
        
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemLongClick");
				
				final String selectedNumber = mPhoneNumber[position];
				final String selectedName = mDisplayName[position];
				// Returning true consumes the long press, so the item click does not also fire.
				showMenuDialog(selectedNumber, selectedName);
				return true;
			}
        });
        
    }
	
	private void showMenuDialog(final String selectedNumber, final String selectedName) {
		
		final String[] items = { getString(R.string.popup_delete) };

        Application.AlertDialog(mThis).setTitle(selectedName).setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Index 0 is the only entry, the delete item built above.
				if (which == 0) {
					DBHandler db = DBHandler.open(mThis);
					db.favoritesList.delete(selectedNumber);
					db.close();
					
					// Calling the lifecycle methods directly detaches the adapter, reloads the
					// arrays from the table and attaches a new adapter, so the deleted row
					// disappears from the grid.
					onPause();
					onResume();
				}
			}
		}).show();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		
		super.onResume();

		mRecentCount = buildList();		
		mGridView.setAdapter(new ImageAdapter(this));			
	}
	
	@Override
    public void onPause() {
        Log.d(TAG, "onPause");
        
        mGridView.setAdapter(null);
      
        super.onPause();
    }
	
	private int buildList() {
		DBHandler db = DBHandler.open(this);
		
		Cursor c = db.favoritesList.select();
		int i = 0;
		// With a null cursor the arrays keep their earlier contents and the method returns 0, so
		// the grid shows no cells.
		if (c != null) {
			c.moveToFirst();

			int count = c.getCount();
			mPhoneNumber = new String[count];
			mDisplayName = new String[count];
			mShowMessage = new String[count];
			mUpdateTime = new String[count];
			
			// Each pass reads the four columns of the current row and then advances; with count 3,
			// indices 0 to 2 are filled and i ends at 3, which is returned as the count.
			for (i = 0; i < count; i ++) {
				mPhoneNumber[i] = c.getString(c.getColumnIndex("phone_number"));
				mDisplayName[i] = c.getString(c.getColumnIndex("display_name"));
				mShowMessage[i] = c.getString(c.getColumnIndex("show_message"));
				mUpdateTime[i] = c.getString(c.getColumnIndex("update_time"));
				c.moveToNext();
			}
			
			c.close();
		}
		
		db.close();
		
		return i;
	}
	
	class ImageAdapter extends BaseAdapter {
		
		private Activity context;

		public ImageAdapter(Activity context){
			this.context = context;
		}
		
		@Override
		public int getCount(){
			return mRecentCount;
		}
		
		@Override
		public Object getItem(int position){
			return null;
		}
		
		@Override
		public long getItemId(int position){
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Recycled cells are reused as they are; every field below is set again, so no value
			// from an earlier position remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_tab2_grid_cell, null);
			}
			
			TextView textViewName = (TextView) convertView.findViewById(R.id.tab2TextViewDisplayName);
			textViewName.setText(mDisplayName[position]);
			
			// Names whose update time gives a diffTime under 60 * 1000 (60000) are tinted light
			// blue; all others are white.
			if (DBFavoritesList.diffTime(mUpdateTime[position]) < 60 * 1000) {
				textViewName.setTextColor(Color.parseColor("#77bbff"));  // 浅蓝色
			} else {
				textViewName.setTextColor(0xffffffff);   // 白色
			}
			
			TextView textViewNumber = (TextView) convertView.findViewById(R.id.textViewPhoneNumberTab2);
			textViewNumber.setText(mPhoneNumber[position]);

			ImageView imageViewPicture = (ImageView) convertView.findViewById(R.id.tab2ImageViewPicture);
			final long contactId = 
					L.PhoneLookup.getContactId(mThis, mPhoneNumber[position]);
			
			// A negative contact id means no matching contact, so the default person icon is
			// shown; a contact without a photo URI gets the same icon.
			if (contactId < 0) {
				imageViewPicture.setImageResource(R.drawable.ic_person_11);
			} else {
				Uri uri = L.PhoneLookup.getPhotoUri(mThis, contactId);
				if (uri == null) {
					imageViewPicture.setImageResource(R.drawable.ic_person_11);
				} else {
					imageViewPicture.setImageURI(uri);
				}
			}
			return convertView;
		}
		
	}
	
}
