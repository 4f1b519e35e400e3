/*
 * Stores notifications in one SQLite table and reads them back as NotificationItem lists. Each
 * public method opens the database, does a single insert, update or query, then calls close(), so
 * no connection stays open between calls and a new store can be made wherever one is needed. New
 * rows start unviewed through the column default, and markViewed sets that flag for one id.
 */
package so.autov.app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import so.autov.app.model.NotificationItem;

/**
 * Keeps the received notifications in SQLite
 */
public class NotificationStore extends SQLiteOpenHelper {

    public NotificationStore(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: query reads columns 0 to 3 by index, so id, title, message and url
        // must stay first and in this order.
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, url TEXT, viewed INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Stores a received notification; a push handler calls this
     */
    public void addNotification(String title, String message, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("url", url);
        getWritableDatabase().insert("notifications", null, values);
        close();
    }

    public void markViewed(long id) {
        ContentValues values = new ContentValues();
        values.put("viewed", 1);
        getWritableDatabase().update("notifications", values, "id = ?", new String[]{String.valueOf(id)});
        close();
    }

    /**
     * @return all notifications, newest first
     */
    public ArrayList<NotificationItem> getNotifications() {
        return query(null);
    }

    public ArrayList<NotificationItem> getUnviewedNotifications() {
        return query("viewed = 0");
    }

    private ArrayList<NotificationItem> query(String selection) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        // Ordering by the autoincrement id gives newest first, because later inserts get larger
        // ids; a null selection returns every row.
        Cursor cursor = getReadableDatabase().query("notifications", null, selection, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 to 3 are id, title, message and url as created in onCreate; the viewed
            // column is not read into the item.
            items.add(new NotificationItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        close();
        return items;
    }
}
