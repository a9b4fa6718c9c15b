// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity. The real AAR needs its
// generated R and merged resources, more than SmartManagerActivity, its only caller, uses.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
