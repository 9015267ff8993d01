// Stand-in of the maker's framework class com.iflytek.android.framework.db.DbHelper (not served by any
// registry): only the members the app calls (it binds the helper to a database and reads it back).
package com.iflytek.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbHelper {

    private SQLiteDatabase mDb;

    public DbHelper(Context context) {
    }

    public void setDb(SQLiteDatabase db) {
        mDb = db;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }
}
