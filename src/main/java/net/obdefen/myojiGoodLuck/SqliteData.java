/*
 * Keeps the app's local SQLite database through one shared helper, with two tables: button-link
 * clicks stored for later sending, and the charms created. Callers get the helper from
 * getInstance. Its public data methods are synchronized on the same helper, so reads and writes
 * from different threads don't overlap.
 */
package net.obdefen.myojiGoodLuck;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/*端末のデータベース*/
public class SqliteData extends SQLiteOpenHelper {
    private static final String DB_NAME = "myojiGoodLuck.db";
    private static final int DB_VERSION = 1;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SqliteData instance;

    private SqliteData(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized SqliteData getInstance(Context context, AssetManager assets) {
        if (instance == null) {
            // Holds the application context, not the caller's, so the helper does not keep an
            // activity alive after it closes.
            instance = new SqliteData(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet; editing these statements has no effect
     * where it was already created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //送信できなかったボタンリンクのクリック
        db.execSQL("CREATE TABLE button_link_access_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " button_name TEXT NOT NULL, year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL)");
        //作成した御守
        db.execSQL("CREATE TABLE omamori_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " myoji_kanji TEXT NOT NULL, omamori_id INTEGER NOT NULL, product_id TEXT, created_at INTEGER NOT NULL)");
    }

    /**
     * Called only when DB_VERSION is raised above the stored version; as written it changes
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //==================
    // ボタンリンクのクリックを一時保存
    //==================
    public synchronized void insertButtonLinkAccessTemp(String buttonName, int year, int month, int day) {
        ContentValues values = new ContentValues();
        values.put("button_name", buttonName);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        // insert returns -1 instead of throwing when the row can't be written, and the result is
        // not checked, so a failed insert goes unnoticed.
        getWritableDatabase().insert("button_link_access_temp", null, values);
    }

    //==================
    // 作成した御守を記録
    //==================
    public synchronized void insertOmamoriHistory(String myojiKanji, int omamoriId, String productId) {
        ContentValues values = new ContentValues();
        // A null myojiKanji breaks the NOT NULL rule, so that insert fails quietly; product_id may
        // be null.
        values.put("myoji_kanji", myojiKanji);
        values.put("omamori_id", omamoriId);
        values.put("product_id", productId);
        values.put("created_at", System.currentTimeMillis());
        getWritableDatabase().insert("omamori_history", null, values);
    }

    //==================
    // 作成した御守の一覧 新しい順 (myoji_kanji, omamori_id)
    //==================
    public synchronized List<ContentValues> getOmamoriHistory() {
        List<ContentValues> list = new ArrayList<ContentValues>();
        // Ordered by _id, which AUTOINCREMENT makes grow with each insert, so newest first means
        // most recently inserted; created_at plays no part in the order.
        Cursor cursor = getReadableDatabase().query("omamori_history", new String[]{"myoji_kanji", "omamori_id"},
                null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Column indexes 0 and 1 follow the order of the projection above. An empty table
                // gives an empty list.
                values.put("myoji_kanji", cursor.getString(0));
                values.put("omamori_id", cursor.getInt(1));
                list.add(values);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
