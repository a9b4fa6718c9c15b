/*
 * Shows a rejection message's sender name, sender number and content, taken from intent extras. It
 * closes when the user presses OK or Back, or leaves the screen; leaving is detected by
 * onUserLeaveHint followed by onPause. Every close path goes through startFinishOnlyOnce, so
 * finish() runs at most once. When an intent arrives at the running instance, onNewIntent updates
 * the same three views.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RejectMessageActivity extends Activity {
	/**
	 * Set by onUserLeaveHint and consumed by the next onPause.
	 */
	private boolean mUserLeaveHint = false;
	/**
	 * Guard so finish() is called at most once.
	 */
	private boolean mFinishFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    Log.d("RejectMessageActivity", "onCreate() ...");
	
	    setContentView(R.layout.activity_reject_message);
		
		Intent intent = getIntent();
		String sender_number = intent.getStringExtra("sender_number");
		String sender_name = intent.getStringExtra("sender_name");
		String content = intent.getStringExtra("content");

		TextView textView = findViewById(R.id.outgoingTextViewCalleeName);
		// A missing extra leaves the layout's default text in place.
		if (sender_name != null) {
			textView.setText(sender_name);
		}
		textView = findViewById(R.id.outgoingTextViewCalleeNumber);
		if (sender_number != null) {
			textView.setText(sender_number);
		}
		textView = findViewById(R.id.rejectMessageTextViewContent);
		if (content != null) {
			textView.setText(content);
		}

		Button button = findViewById(R.id.rejectMessageButtonOk);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startFinishOnlyOnce();
			}
		});
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("RejectMessageActivity", "onNewIntent() ...");
		String sender_number = intent.getStringExtra("sender_number");
		String sender_name = intent.getStringExtra("sender_name");
		String content = intent.getStringExtra("content");
		// The same views as in onCreate; a missing extra keeps what is shown.
		if (sender_name != null)
			((TextView) findViewById(R.id.outgoingTextViewCalleeName)).setText(sender_name);
		if (sender_number != null)
			((TextView) findViewById(R.id.outgoingTextViewCalleeNumber)).setText(sender_number);
		if (content != null)
			((TextView) findViewById(R.id.rejectMessageTextViewContent)).setText(content);
    }

	@Override 
	public void onUserLeaveHint() {
	    super.onUserLeaveHint();
		Log.d("RejectMessageActivity", "onUserLeaveHint() ...");
		mUserLeaveHint = true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    Log.e("RejectMessageActivity", "keyCode=" + keyCode + " event=" + event);
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        // Back finishes through the guard, and the event is still passed on to super.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	startFinishOnlyOnce();
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onPause() {
        Log.d("RejectMessageActivity", "onPause() ...");
        super.onPause();
        
		// Only a pause that follows a user-leave hint closes the activity; other pauses keep it
		// open. The flag is cleared first so it cannot trigger a second time.
		if (mUserLeaveHint) {
			mUserLeaveHint = false;
			Log.e("RejectMessageActivity", "onPuase(): call finish()");
			startFinishOnlyOnce();
		}
	}
    @Override
    public void onDestroy() {
        Log.e("RejectMessageActivity", "onDestroy() ...");
        super.onDestroy();
    }

	private void startFinishOnlyOnce() {
	    Log.e("RejectMessageActivity", "startFinishOnlyOnce(): finishFlag="+mFinishFlag);
		if (mFinishFlag) {
			return;
		}
	    mFinishFlag = true;
	    finish();
	}
}
