// Stand-in for the Cocos2d-x engine's Cocos2dxLocalStorage (the game's localStorage): init opens its
// key/value table in a small SQLite database in the app's databases dir and tells whether it opened.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Cocos2dxLocalStorage {

    private static final String DATABASE_NAME = "jsb.sqlite";
    private static final String TABLE_NAME = "data";
    private static SQLiteDatabase sDatabase;

    public static synchronized Boolean init(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) {
            return true;
        }
        try {
            sDatabase = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (key TEXT PRIMARY KEY, value TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            return true;
        } catch (RuntimeException e) {
            Log.e("Cocos2dxLocalStorage", "cannot open " + DATABASE_NAME, e);
            return false;
        }
    }
}
