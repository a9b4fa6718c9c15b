/*
 * Wraps one SharedPreferences file with typed get, put and add helpers, each write committed
 * synchronously. The file is bound once. The two-argument constructor binds the named file. The
 * no-argument constructor leaves it unbound until the first accessor binds the default-named file
 * through the Context it receives. After binding, the Context passed to accessors no longer
 * affects which file is used.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 파일DB(SharedPreferences)
 */
public class Lanvivel2FileDB {
    /**========================================================
     * Class Members
     * =======================================================
     */
    private String  DEF_FILE_DB_NAME = "DefaultFileDB";
    /**
     * Null until initialize binds a file; once set it is never replaced.
     */
    private SharedPreferences mPrefs = null;

    /**========================================================
     * Class Methods
     * =======================================================
     */
    public Lanvivel2FileDB() {
    }

    public Lanvivel2FileDB(Context ctx, String filename) {
        initialize(ctx,filename);
    }

    /**
     * 초기화(이미 초기화된 경우 무시함)
     * @param ctx
     * @param filename==null 이면 DEF_FILE_DB_NAME 을 사용함
     */
    private void initialize(Context ctx, String filename) {
        // This early return is what lets every accessor pass a null filename without switching
        // away from a file already bound by the constructor.
        if( mPrefs!=null ) {
            return;
        }

        String filedb_name = filename;

        // A null name selects the default file, which is how accessors on an unbound instance get
        // a file.
        if( filedb_name==null ) {
            filedb_name = DEF_FILE_DB_NAME;
        } else if( filedb_name.equalsIgnoreCase(DEF_FILE_DB_NAME) ) {
            // A name equal to the default, ignoring case, is only logged; the name is still used
            // as given.
            Log.e("LanvivelFileDB","initialize(): fileName and DEF_FILE_DB_NAME is the same");
        }

        // SharedPreferences 접근
        mPrefs = ctx.getSharedPreferences(filedb_name,Context.MODE_PRIVATE);
    }

    public String getString(Context ctx, String key, String def) {
        initialize(ctx,null);
        return mPrefs.getString(key,def);
    }

    public void putString(Context ctx, String key, String value) {
        initialize(ctx,null);

        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString(key,value);
        // commit blocks until the write finishes, so a following get sees the new value.
        ed.commit();
    }

    public void initString(Context ctx, String key, String def) {
        // Only an absent key (null result) gets the default; an existing value, including "", is
        // kept.
        String value = getString(ctx,key,null);
        if( value!=null ) {
            return;
        }

        putString(ctx,key,def);
    }

    public int getInt(Context ctx, String key, int defVal)  {
        initialize(ctx,null);
        return mPrefs.getInt(key, defVal);
    }

    public void putInt(Context ctx, String key, int value)  {
        initialize(ctx,null);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public int addInt(Context ctx, String key, int value)  {
        initialize(ctx,null);
        // A missing key counts as 0: absent key plus 5 stores and returns 5, then adding 3 gives
        // 8; int arithmetic wraps, so Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE.
        int result = mPrefs.getInt(key, 0) + value;
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(key, result);
        ed.commit();
        return result;
    }

    public long getLong(Context ctx, String key, long defVal)  {
        initialize(ctx,null);
        return mPrefs.getLong(key, defVal);
    }

    public void putLong(Context ctx, String key, long value)  {
        initialize(ctx,null);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public boolean getBoolean(Context ctx, String key, boolean defVal)  {
        initialize(ctx,null);
        return mPrefs.getBoolean(key, defVal);
    }
    
    public void putBoolean(Context ctx, String key, boolean value)  {
        initialize(ctx,null);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }
}
