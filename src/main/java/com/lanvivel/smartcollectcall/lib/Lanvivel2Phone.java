package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Call helpers: placing and ending calls, reading the call log, and stripping phone number
 * formatting.
 */
public class Lanvivel2Phone {
    final String TAG = "Deowave2Phone";

    /**
     * 생성자
     */
    public Lanvivel2Phone() {
    }

    
    /**
     * CALL 가능여부 알아내기
     * @param ctx 컨텍스트
     * @return true(가능)/flase
     */        
    public boolean isAviliableCALL(Context ctx) {
        // True when at least one activity handles ACTION_CALL for a tel: URI. Only the last
        // resolved package name is tested.
        PackageManager pm = ctx.getPackageManager();
        String packageName = "";

        Uri uri = Uri.parse("tel:");
        Intent intent = new Intent(Intent.ACTION_CALL,uri);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

        for (int index = 0, size=resolveInfoList.size(); index<size ; index++) {
          packageName = resolveInfoList.get(index).activityInfo.applicationInfo.packageName;
        }
        
        if( packageName==null || packageName.equals("") ) {
          return false;
        }

        return true;
    }
    
    
    /**
     * Call 을 시작한다.
     * 그냥 다이얼을 하므로 처리과정을 모름, 기본적으로는 Intent 로 하는데 Phone 이 없는 경우 Dialer 를 실행함
     * public static final String ACTION_CALL = "android.intent.action.CALL";
     * @param ctx 컨텍스트
     * @param phone 전화번호
     * @param default_packagename 우선 사용할 전화앱 PackageName("" 이면 사용안함)
     */            
    public void startCall(Context ctx, String phone, String default_packagename) {
        Log.d(TAG,"startCall(): SDK_INT="+Build.VERSION.SDK_INT+", defaultPackageName='"+default_packagename+"'");

        int bRtn = 0;

        // Fallback order: the given package, then com.android.server.telecom, then
        // com.android.phone. Each step runs only if the one before did not resolve.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        // NEW_TASK is needed because ctx may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = ctx.getPackageManager();
        // default_packagename must not be null; "" skips this step.
        if( ! default_packagename.equals("") ) {
            intent.setPackage(default_packagename);
            if (intent.resolveActivity(pm) != null) {
                bRtn = 1;
            }
        }

        // 설정된 Activity 실패면 plan3 = "com.android.server.telecom" 를 설정
        if( bRtn==0 ) {
            intent.setPackage("com.android.server.telecom");
            if( intent.resolveActivity(pm) != null ) {
                bRtn = 1;
            }
        }

        // 앞의 내용으로 문제가 있으면 plan1 = "com.android.phone" 를 설정
        if( bRtn==0 ) {
            // 기존의 폰화면
            intent.setPackage("com.android.phone");
            if( intent.resolveActivity(pm) != null ) {
                bRtn = 1;
            }
        }

        // 앞의 내용으로 문제가 있으면 plan2 = "" 아무런 설정도 하지않는다.
        if( bRtn==0 ) {
            intent.setPackage(null);
        }

        Log.d(TAG,"startCall(): final intent="+intent);

        ctx.startActivity(intent);      
    }
    

    /**
     * end call 시키기
     * need <uses-permission
     * android:name="android.permission.MODIFY_PHONE_STATE"></uses-permission>
     * @param ctx 컨텍스트
     */        
    public void endCall( Context ctx ) {
        // Reaches getITelephony through reflection. Any failure, including a missing method, is
        // caught and printed, and the call is left as it is.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService( Context.TELEPHONY_SERVICE );
        // Get the boring old TelephonyManager.

        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName( telephonyManager.getClass().getName() );
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Method m = c.getDeclaredMethod( "getITelephony" );
            m.setAccessible( true );
            com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m.invoke( telephonyManager ); 
            // Get the internal ITelephony object.
            telephonyService.endCall();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    
    /**
     * 통화목록 DB 열기 (open Cursor)
     * @param ctx 컨텍스트
     * @return Cursor(닫기위해서는 close() 호출해야함)
     */        
    public Cursor openCallLog(Context ctx) {
        Uri u;
        String[] c;
        Cursor cur;

        u = android.provider.CallLog.Calls.CONTENT_URI;
        c = new String[] {android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.CACHED_NAME,
                          android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION};
        // Sorted newest first, so moveToFirst() gives the latest entry. Column indexes used below
        // are 0 number, 1 type, 2 cached name, 3 date, 4 duration. The caller must close the
        // cursor.
        cur = ctx.getContentResolver().query(u, c, null, null, android.provider.CallLog.Calls.DATE + " DESC");

        return cur;
    }

    
    /**
     * 가장 최근의 calllog type 리턴
     * @param ctx 컨텍스트
     * @return "" OR 최근 calllog type스트링
     */        
    public String getLastCallLogType(Context ctx) {
        Cursor cur = openCallLog(ctx);
        String lastCallLogType = "";

        if( cur==null ) {
            return lastCallLogType;
        }

        if( cur.getCount()>0 ) {
            if( cur.moveToFirst() ) {
                // TYPE is read as text. The result stays "" when there is no cursor or no rows.
                lastCallLogType = cur.getString(1);
            }
        }

        cur.close();
        return lastCallLogType;
    }

    
    /**
     * 가장 최근의 calllog 날짜 리턴
     * @param ctx 컨텍스트
     * @return 최근 calllog 날짜(long)
     */        
    public long getLastCallLogTime(Context ctx) {
        Cursor cur = openCallLog(ctx);
        long lastCallLogTime = 0;
        
        if( cur==null ) {
            return lastCallLogTime;
        }
        
        if( cur.getCount()>0 ) {
            if( cur.moveToFirst() ) {
                // DATE is epoch milliseconds. The result is 0 when the log is empty or cannot be
                // queried.
                lastCallLogTime = cur.getLong(3);
            }
        }
        
        cur.close();
        return lastCallLogTime;
    }   

    
    /**
     * 미등록 cnt 리턴
     * @param ctx 컨텍스트
     * @param lastCallLogTime 이전 calllog 시간(새로운것이 들어왔는지 판단하기위함)
     * @return lOut[0] = 신규카운트 , lOut[1] = calllogTime
     */        
    public long[] getMissedCallLogCount( Context ctx, long lastCallLogTime ) {
        // Counts missed calls (type "3") newer than lastCallLogTime, walking newest first. If the
        // newest entry is not a missed call, the count is 0. Example: with lastCallLogTime=1000
        // and entries 1500 missed, 1200 incoming, 900 missed, the result is count 1 and time 1500.
        Cursor cur = openCallLog(ctx);
        long unknownPhoneCnt = 0;

        long[] lOut = new long[2];
        lOut[0] = 0;
        lOut[1] = 0;

        if( cur==null ) {
            return lOut;
        }

        if( cur.getCount()>0 ) {
            if( cur.moveToFirst() ) {
                int totalCnt = cur.getCount();
                long diffTime = 0;
                for( int i=0 ; i<totalCnt ; i++ ) {

                    String lastCallLogType = cur.getString(1);
                    long lastCallTime = cur.getLong(3);      

                    // 첫번째를 CallLog 라고 가정
                    if( i==0 ) {
                        // Recorded before the break, so the caller gets the newest time to pass
                        // back next time even when nothing is counted.
                        lOut[1] = lastCallTime;

                        // 가장최근의 이력이다. 그런데 부재중이 아니다.
                        if( !lastCallLogType.equals("3") ) {
                            Log.e(TAG,"getMissedCallLogCount(): lastCallLogType is not missed call !!");
                            break;
                        }
                    }

                    // 지정한 시간보다 이전인 경우, 미확인 콜로 처리되면 안된다.
                    diffTime = lastCallTime - lastCallLogTime;
                    // Entries are in descending date order, so once one is not newer, none after
                    // it is. An equal time counts as already seen.
                    if( diffTime<=0 ) {
                        break;
                    }

                    // 미확인 콜로 처리
                    if( lastCallLogType.equals("3") ) {
                        // Newer entries that are not missed calls are skipped but do not end the
                        // walk after the first row.
                        unknownPhoneCnt++;
                    }

                    cur.moveToNext(); // 다음으로 이동
                }

            }
        }

        cur.close();

        lOut[0] = unknownPhoneCnt;
        return lOut;
    }  
    

    /**
     * 미등록 cnt 리턴(unknown phone 한개만 READ 하게됨)
     * @param ctx 컨텍스트
     * @param lastCallLogTime 이전 calllog 시간(새로운것이 들어왔는지 판단하기위함)
     * @return lOut[0] = 신규카운트 , lOut[1] = calllogTime, lOut[2] = 읽은 개수
     */        
    public long[] getMissedCallLogCountOne( Context ctx, long lastCallLogTime ) {
        // Same test as getMissedCallLogCount, but only the newest entry is read, so the count is 0
        // or 1 and lOut[2] is 1 when a row exists. Here the newest entry need not be a missed
        // call.
        Cursor cur = openCallLog(ctx);
        long unknownPhoneCnt = 0;

        long[] lOut =new long[3];
        lOut[0] = 0;
        lOut[1] = 0;
        lOut[2] = 0;

        if( cur==null ) {
            return lOut;
        }

        if( cur.getCount()>0 ) {
            if( cur.moveToFirst() ) {
                long diffTime = 0;

                int loopCnt = 1;
                for( int i=0 ; i<loopCnt ; i++ ) {
                    lOut[2] = lOut[2] + 1;
                    

                    String lastCallLogType = cur.getString(1);
                    long lastCallTime = cur.getLong(3);      

                    // 첫번째를 CallLog 라고 가정
                    if( lOut[1]==0 ) {
                        // lOut[1] starts at 0, so this always stores the newest entry's time.
                        lOut[1] = lastCallTime;
                    }

                    // 지정한 시간보다 이전인 경우, 미확인 콜로 처리되면 안된다.
                    diffTime = lastCallTime - lastCallLogTime;
                    if( diffTime<=0 ) {
                        break;
                    }

                    // 미확인 콜로 처리
                    if( lastCallLogType.equals("3") ) {
                        unknownPhoneCnt++;
                    }

                    cur.moveToNext(); // 다음으로 이동
                }

            }
        }

        cur.close();

        lOut[0] = unknownPhoneCnt;
        return lOut;
    }  
    
    /**
     * 전화번호 포멧형식의 스트링을 순전한 전화번호 문자열로 변경 예) (123)-4567 9898 => 12345679898
     * 순전한 전화번호 형식 예) 01033334444 과 같은 형식으로 변경해준다.
     * @param phoneNumFormat  예) (123)-4567 9898
     * @return 예) 01033334444 
     */            
    public String getPlainNumberFormat( String phoneNumFormat ) {
        String strValue = "";

        String strOne = "";
        int inc = 1;

        // 1글자씩 비교하기
        for( int i=0 ; i<phoneNumFormat.length() ; i = i+inc ) {
            strOne = phoneNumFormat.substring(i,i+inc);

            if( strOne.equals("(") ) continue;
            if( strOne.equals(")") ) continue;
            if( strOne.equals("-") ) continue;
            if( strOne.equals(" ") ) continue;
            if( strOne.equals("\n") ) continue;

            strValue = strValue + strOne;
        }

        return strValue;
    }
    

    /**
     * 핸드폰 번호 리턴
     * <uses-permission
     * android:name="android.permission.READ_PHONE_STATE"></uses-permission>
     * @param ctx 컨텍스트
     * @return null 또는 해당번호
     */            
    public String getMyPhoneNumber(Context ctx) {
        // 접근시 READ_PHONE_STATE 권한 필요함
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs READ_PHONE_STATE. May return null or "", depending on the device and SIM.
        return telephonyManager.getLine1Number();
    }
    
}
