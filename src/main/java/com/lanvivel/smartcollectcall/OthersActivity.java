/*
 * Shows a menu screen with a two-cell grid and three buttons. The grid adapter draws position 0 as
 * settings and position 1 as about, and the click listener opens SettingsActivity or AboutActivity
 * by the same positions, so both switches must change together. The buttons open the app's store
 * page and share the app by SMS, showing a toast if that fails. The third starts SelfAdsActivity
 * through its checkAndStart helper.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

public class OthersActivity extends Activity {
	private Context mThis = this;
	private GridView mGridView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("OthersActivity", "onCreate() ...");
		setContentView(R.layout.activity_others);

        mGridView = (GridView) findViewById(R.id.othersGridView);
        mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("OthersActivity", "onItemClick(arg2=" + position + ", arg3=" + id + ")");
                // The switch goes by position only; id is always 0 because getItemId returns 0, so
                // the logged id carries no information. getCount limits positions to 0 and 1.
                switch (position) {
					case 0:
                        Intent intent0 = new Intent(mThis, SettingsActivity.class);
                        startActivity(intent0);
						break;
					case 1:
                        Intent intent1 = new Intent(mThis, AboutActivity.class);
                        startActivity(intent1);
						break;
                }
            }
        });

        mGridView.setAdapter(new ImageAdapter(this));

		Button button = (Button) findViewById(R.id.othersButtonGoToAppStore);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				L.Util.openAppStore(mThis, "com.lanvivel.smartcollectcall", true);
			}
		});

		button = (Button) findViewById(R.id.othersButtonTellFriendSMS);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
                boolean fRet = L.Util.tellFriendBySMS(mThis, "com.lanvivel.smartcollectcall", "", null);
                // A false result from tellFriendBySMS shows a not-available toast; a true result
                // shows nothing.
                if (fRet == false) {
                    L.Toast.show(mThis, getString(R.string.notification_service_not_available), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
			}
		});

		button = (Button) findViewById(R.id.othersButtonSeeOtherApps);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
                boolean forced = false;
                boolean showToast = false;
                SelfAdsActivity.checkAndStart(mThis, forced, showToast);
			}
		});
	}

	/**
	 * Adapter for the two fixed cells; getItem and getItemId carry no data, so each cell's content
	 * comes only from the position switch in getView.
	 */
	class ImageAdapter extends BaseAdapter {
	    private Activity context;

	    public ImageAdapter(Activity context) {
	    	super();
	        this.context = context;
	    }

	    public int getCount() {
	        return 2;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        // Icon and label are set only when a new cell is inflated, and a recycled convertView
	        // is returned as it is. The second drawable slot places the icon above the text.
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.activity_others_grid_cell, null);
	            TextView label = (TextView) convertView.findViewById(R.id.othersTextView);

				switch (position) {
					case 0:
				        label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings_selected, 0, 0);
				        label.setText(R.string.menu_settings);
						break;
					case 1:
				        label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_about_selected, 0, 0);
				        label.setText(R.string.menu_about);
						break;
					default:
						break;
				}
	        }
	        return convertView;
	    }
	}
}
