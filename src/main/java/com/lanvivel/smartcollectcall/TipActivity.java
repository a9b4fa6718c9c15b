package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.os.Bundle;

/**
 * How the dialpad's SMS collect call works.
 */
public class TipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
    }
}
