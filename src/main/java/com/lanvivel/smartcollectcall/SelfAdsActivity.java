package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

// 자체 광고(다른 앱 소개)를 표시하는 Activity 입니다.
//
public class SelfAdsActivity extends Activity {
    final static String TAG = "SelfAdsActivity";
    final static int THIS_SELF_ADS_VER = 4;
    final static String mPrefSelfAdsVer = "self_ads_ver";
    private Context mThis = this;

    /**
     * This is static so that the value passed to checkAndStart is still there when the started
     * activity's onCreate reads it. Each call overwrites it, and it stays true if no call has been
     * made.
     */
    private static boolean mVersionCheckFlag = true;


    private ListView mListView = null;
    private NewArrayAdapter mAdapter = null;
    private String[] mStringTitle = { "Examplesoft 자체 광고", "Examplesoft Self Ads" };
    private String[] mStringHeader = { "Examplesoft 의 다른 앱을 소개합니다.", "Introduce Examplesoft's other apps" };

    private String[] mStringButtonLater = { "나중에", "Later" };
    private String[] mStringButtonDoNotShowAgain = { "다시 표시 안함", "Don't show again" };
    private TextView mTextViewHeader = null;
    private Button mButtonLater = null;
    private Button mButtonDoNotShowAgain = null;



    // 버전 및 최초 설치인 경우 체크를 하고, 화면에 표시하고자 하는 경우 호출합니다.
    // 버전이 새롭게 변경된 경우에도 호출하여, 화면에 표시할 수도 있습니다.
    // 어떤 메시지를 표시하고 싶은 경우에도 사용할 수 있습니다.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////
    // @param context - Application 의 Context 입니다.
    // @param versionCheckFlag
    //      true - 버전 확인을 수행하여, 현재 버전의 사용자가 이전에 이미 선택한 경우 호출하지 않습니다.
    //      false - 버전 확인을 하지 않고 호출합니다.
    // @param checkFirstInstall
    //      true - 최초 설치인 경우에만 호출을 합니다.
    //      false - 설치 순서를 확인하지 않습니다.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////
    public static void checkAndStart(Context context, boolean versionCheckFlag, boolean checkFirstInstall) {
        // Application 별 패키지 이름입니다. 처음 설치일 경우 및 기본적으로 넘겨주는 값과 나열되어 있어야 합니다.
        //
        final String pkgName[] = {
                "com.lanvivel.smartcollectcall",
                "com.lanvivel.missedcallalert",
                "com.lanvivel.memory2"
        };

        ///////////////////////////////////////////////////////////////////////
        // 버전 및 처음 설치 여부를 확인합니다.
        //
        ///////////////////////////////////////////////////////////////////////
        mVersionCheckFlag = versionCheckFlag;
        // Stored value 0 never equals THIS_SELF_ADS_VER, so the screen shows until the user picks
        // "Don't show again". Raising the constant (for example 4 to 5) shows it again to everyone
        // who dismissed the older version.
        if (mVersionCheckFlag && L.Pref.getInt(context, mPrefSelfAdsVer, 0) == THIS_SELF_ADS_VER)
            return;

        if (checkFirstInstall) {
            PackageManager pm = context.getPackageManager();
            String currentPackageName = "";
            long currentInstallTime = 0;

            // Only the app from this list that was installed earliest shows the ads, so a user
            // with several of these apps sees the screen once. Packages that are not installed are
            // skipped. Example: smartcollectcall at 2000 and memory2 at 1500 picks memory2, so
            // this app returns at the check below.
            for (int i = 0; i < pkgName.length; i++) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(pkgName[i], 0);
                    long installTime = packageInfo.firstInstallTime;
                    Log.d(TAG, "checkAndStart(): packageName=" + pkgName[i] + ", installedTime=" + installTime);
                    // A zero time means no installed package has been found yet. The strict ">"
                    // keeps the earlier list entry on equal install times.
                    if (currentInstallTime == 0) {
                        currentPackageName = pkgName[i];
                        currentInstallTime = installTime;
                    }
                    else if (currentInstallTime > installTime) {
                        currentPackageName = pkgName[i];
                        currentInstallTime = installTime;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "checkAndStart(): packageName=" + pkgName[i] + " Not Found");
                }
            }
            // This also returns when this app's package is missing from pkgName, because no listed
            // name can equal it.
            if (! currentPackageName.equals(context.getPackageName())) {
                Log.e(TAG, "checkAndStart(): Not the first install package (current=" + currentPackageName + ")");
                return;
            }
        }

        // SelfAdsActivity 를 호출합니다.
        Intent intent = new Intent(context, SelfAdsActivity.class);
        // NEW_TASK is required because the context may not be an Activity. CLEAR_TOP reuses an
        // instance already on top of the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // 현재 APK 가 목록에 포함되어 있다면 목록에서 제외시킵니다.
    // 목록이 1개 밖에 없다면, 이를 그대로 사용합니다.
    //
    private void rebuildArray() {
        // 목록이 1개라면 그냥 둡니다.
        if (mArray.length < 2)
            return;

        // A. 현재 사용하는 APK 가 포함되어 있는지 확인합니다.
        String packageName = getPackageName();
        boolean exist = false;
        for (int i = 0; i < mArray.length; i++) {
            if (mArray[i].packageName.equals(packageName)) {
                exist = true;
                break;
            }
        }
        // 현재 사용하는 APK 가 포함되어 있지 않다면, 목록을 그대로 사용합니다.
        //
        if (! exist)
            return;

        // B. 현재 사용하는 APK 가 포함되어 있으므로, 이를 제외 시킵니다.
        MyArray[] newArray = new MyArray[mArray.length - 1];
        // Each packageName appears in mArray at most once, so exactly one slot is dropped. j
        // advances only for the entries that are kept.
        for (int i = 0, j = 0; i < mArray.length; i++) {
            if (! mArray[i].packageName.equals(packageName)) {
                newArray[j] = mArray[i];
                j++;
            }
        }
        mArray = newArray;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_ads);

        // memory2 앱이 아닌 경우, ActionBar 의 Home 아이콘을 표시하지 않습니다.
        if (! getPackageName().equals("com.lanvivel.memory2"))
            getActionBar().setDisplayShowHomeEnabled(false);


        ///////////////////////////////////////////////////////////////////////
        // 현재 APK 가 목록에 포함되어 있다면 목록에서 제외시킵니다.
        // 목록이 1개 밖에 없다면, 이를 그대로 사용합니다.
        //
        ///////////////////////////////////////////////////////////////////////
        rebuildArray();

        ///////////////////////////////////////////////////////////////////////
        // 초기화합니다.
        //
        ///////////////////////////////////////////////////////////////////////
        mTextViewHeader = (TextView) findViewById(R.id.selfAdsTextViewHeader);
        mButtonLater = (Button) findViewById(R.id.selfAdsButtonLater);
        mButtonLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // With version checking off the screen was opened unconditionally, so both buttons are
        // hidden and the user leaves with Back.
        if (! mVersionCheckFlag)
            mButtonLater.setVisibility(View.GONE);

        // The stored value is what checkAndStart compares against. The screen then stays hidden
        // until THIS_SELF_ADS_VER changes.
        mButtonDoNotShowAgain = (Button) findViewById(R.id.selfAdsButtonDoNotShowAgain);
        mButtonDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 현재 버전을 저장하고 종료합니다.
                //
                L.Pref.putInt(mThis, mPrefSelfAdsVer, THIS_SELF_ADS_VER);
                finish();
            }
        });
        if (! mVersionCheckFlag)
            mButtonDoNotShowAgain.setVisibility(View.GONE);


        ///////////////////////////////////////////////////////////////////////
        // ListView 객체 및 Adapter 를 설정합니다.
        //
        ///////////////////////////////////////////////////////////////////////
        mListView = (ListView) findViewById(R.id.selfAdsListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes mArray after rebuildArray, the same array getCount and getView use.
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Log.d(TAG, "ListView.onItemClick(): pos=" + position);

                // A. AppStore 를 실행합니다.
                L.Util.openAppStore(mThis, mArray[position].packageName, true);

                // B. 실행 후 현재 Activity 를 종료하지 않습니다.
            }
        });

        mAdapter = new NewArrayAdapter(this);
        // The list stays disabled until onResume has set the localized texts, and onPause disables
        // it again, so taps only count while the activity is in the foreground.
        mListView.setEnabled(false);
        mListView.setAdapter(mAdapter);
    }


    // Application 별 이미지, 패키지 이름, 한국어 / 다른 언어 - 설명을 정의합니다.
    class MyArray {
        /**
         * textKor is shown only for a Korean locale and textDef otherwise. isNew toggles the New
         * badge.
         */
        int imageId;
        String packageName;
        String textKor;
        String textDef;
        boolean isNew;

        public MyArray(int _imageId, String _packageName, String _textKor, String _textDef, boolean _isNew) {
            imageId = _imageId;
            packageName = _packageName;
            textKor = _textKor;
            textDef = _textDef;
            isNew = _isNew;
        }
    }

    // 사용하고자 하는 Application 의 정보를 Array 로 정의합니다.
    // 이는 화면에 표시할 때 ListView 에서 사용하게 되는 정보입니다.
    //
    private MyArray[] mArray = {
            new MyArray(R.drawable.ic_launcher_smartcollectcall,
                    "com.lanvivel.smartcollectcall",
                    "[스마트콜렉트콜]" + "\n\n"
                            + "스마트폰에서 일반 요금으로 콜렉트콜(수신자부담) 서비스를 사용할 수 있습니다.",
                    "[SMS Collect Call]" + "\n\n"
                            + "You can use a collect call (toll-free) service at a regular rate on your smartphone.",
                    true),

            new MyArray(R.drawable.ic_launcher_missedcallalert,
                    "com.lanvivel.missedcallalert",
                    "[전화알림]" + "\n\n"
                            + "부재중 전화가 있는 경우, 알람 또는 진동으로 알려드립니다.",
                    "[Missed Call Alert]" + "\n\n"
                            + "If you have missed calls, it will inform you using alarm or vibration.",
                    true),

            new MyArray(R.drawable.ic_launcher_memory2,
                    "com.lanvivel.memory2",
                    "[간편 기억2]" + "\n\n"
                            + "일상 생활 중에 기억하고 싶은 것들을 간단하게 사진으로 찍어 저장하고, 기억하세요.",
                    "[Snapshot Memo2]" + "\n\n"
                            + "Take a picture of things what you want to remember in the daily life, save it. This app will be helpful to your memory.",
                    false)
    };


    // Array Adapter
    class NewArrayAdapter extends ArrayAdapter {
        Activity context;

        // Constructor
        NewArrayAdapter(Activity context) {
            super(context, R.layout.activity_self_ads_list_row);
            this.context = context;
        }

        // Array size
        public int getCount() {
            // The count comes from mArray, not from ArrayAdapter's own list, which stays empty.
            // rebuildArray must therefore run before the adapter is set, and row positions index
            // mArray directly.
            return mArray.length;
        }

        // ListView 에 보여지는 전체 화면을 설정합니다.
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView;

            rowView = convertView;
            // Rows are recycled, so the image, both texts and the New badge are set on every call.
            // Otherwise a reused row would keep another app's values.
            if (convertView == null)
                rowView = inflater.inflate(R.layout.activity_self_ads_list_row, null);

            // Application 별 이미지를 설정합니다.
            //
            ImageView imageView = rowView.findViewById(R.id.selfAdsImageView);
            imageView.setImageResource(mArray[position].imageId);

            // Application 별 텍스트를 설정합니다.
            //
            TextView textView = rowView.findViewById(R.id.selfAdsTextView);
            TextView linkTextView = rowView.findViewById(R.id.selfAdsTextViewLink);
            linkTextView.setTextColor(Color.BLUE);
            if (L.Util.localeEqualsKorea(mThis)) {
                textView.setText(mArray[position].textKor);
                linkTextView.setText("앱스토어 보러가기");
            } else {
                textView.setText(mArray[position].textDef);
                linkTextView.setText("Go to AppStore");
            }

            // New 항목이면 보이게, 아니라면 안 보이게 설정합니다.
            //
            TextView textView2 = rowView.findViewById(R.id.selfAdsTextViewNew);
            // INVISIBLE keeps the badge's space, so rows with and without it line up.
            if (mArray[position].isNew)
                textView2.setVisibility(View.VISIBLE);
            else
                textView2.setVisibility(View.INVISIBLE);

            return rowView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume() ...");


        ///////////////////////////////////////////////////////////////////////
        // 언어별 설정을 합니다.
        //
        ///////////////////////////////////////////////////////////////////////
        int lang = L.Util.localeEqualsKorea(mThis) ? 0 : 1;
        setTitle(mStringTitle[lang]);
        mTextViewHeader.setText(mStringHeader[lang]);
        mButtonLater.setText(mStringButtonLater[lang]);
        mButtonDoNotShowAgain.setText(mStringButtonDoNotShowAgain[lang]);


        // Redraws the rows so a locale change made while paused also updates the row texts.
        mAdapter.notifyDataSetChanged();
        mListView.setEnabled(true);
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause() ...");
        mListView.setEnabled(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the ListView's reference to this activity's inner adapter.
        mListView.setAdapter(null);
        super.onDestroy();
    }
}
