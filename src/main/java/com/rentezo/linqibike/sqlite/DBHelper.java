/*
 * Opens and creates the SQLite database linqibike.db at version 1 and defines the cart table
 * schema that DBForCart works on. On creation it builds the cart table directly, and on upgrade it
 * replays one asset script per version step; both paths go through executeAssetsSQL, which reads
 * SQL from the asset folder named in Configuration. tabIsExist and closeDB are public helpers for
 * callers.
 */
package com.rentezo.linqibike.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {

    private Context mContext;

    private static final String DATABASE_NAME = "linqibike.db";
    private static final int DATABASE_VERSION = 1;

    public static final String CREATE_CART_TABLE = "create table cart ("
            + "id integer primary key autoincrement, "
            + "product_id INTEGER, "
            + "combination_id INTEGER, "
            + "amount INTEGER,"
            + "user_id INTEGER,"
            + "type INTEGER"
            + ")";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(CREATE_CART_TABLE);
        }

        // The table was just created above, so cart.sql runs only if that step left no cart table.
        if (!tabIsExist("cart", db)) {
            executeAssetsSQL(db, "cart.sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One script per step: upgrading from 1 to 3 runs update1_2.sql, then update2_3.sql.
        if (newVersion > oldVersion) {
            Configuration.oldVersion = oldVersion;
            int changeCount = newVersion - oldVersion;
            for (int i = 0; i < changeCount; i++) {
                String sqlName = "update" + (oldVersion + i) + "_" + (oldVersion + i + 1) + ".sql";
                executeAssetsSQL(db, sqlName);
            }
        }
    }

    /**
     * Lines are joined with no separator, so scripts need whitespace inside a line wherever tokens
     * meet across a line break, and every ';' is stripped before execSQL. A missing asset is
     * logged and nothing runs; SQL errors thrown by execSQL are not caught here.
     */
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(mContext.getAssets().open(Configuration.DB_PATH + "/" + schemaName)));
            System.out.println("路径:" + Configuration.DB_PATH + "/" + schemaName);
            String line;
            String buf = "";
            // a statement may span several lines; run it once a line ends with ';'
            while ((line = buffer.readLine()) != null) {
                buf += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buf.replace(";", ""));
                    buf = "";
                }
            }
        } catch (IOException e) {
            Log.e("db-error", e.toString());
        } finally {
            if (null != buffer) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    Log.e("db-error", e.toString());
                }
            }
        }
    }

    /**
     * Counts rows in sqlite_master for a table with the trimmed name; a null name or any exception
     * gives false.
     */
    public boolean tabIsExist(String name, SQLiteDatabase db) {
        boolean result = false;
        if (name == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{name.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Accepts null, so callers can close in finally even when opening failed.
     */
    public void closeDB(SQLiteDatabase mDatabase) {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

}
