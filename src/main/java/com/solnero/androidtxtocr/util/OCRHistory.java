/*
 * Keeps recognition history in a one-table SQLite database and feeds it to a list view. Each save
 * or list call opens its own helper and closes it when done, so no connection is held between
 * calls. Rows are handed out as maps with the keys path and text, the same keys the adapter binds
 * to the image and text views, so list, item and adapter must agree on them.
 */
package com.solnero.androidtxtocr.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.bumptech.glide.Glide;
import com.solnero.androidtxtocr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 识别历史：每条为图片路径和识别文字
 */
public class OCRHistory extends SQLiteOpenHelper {

    private OCRHistory(Context context) {
        // The application context keeps the helper from holding an activity; the file name and
        // schema version 1 fix where the rows live.
        super(context.getApplicationContext(), "ocr_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void save(Context context, String path, String text) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("text", text);
        try (OCRHistory helper = new OCRHistory(context)) {
            helper.getWritableDatabase().insert("history", null, values);
        }
    }

    /** 全部记录，新的在前 */
    public static List<Map<String, String>> list(Context context) {
        List<Map<String, String>> items = new ArrayList<>();
        try (OCRHistory helper = new OCRHistory(context);
             Cursor cursor = helper.getReadableDatabase().query("history", new String[]{"path", "text"},
                     null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                // Column 0 is path and column 1 is text, in the order of the projection; _id
                // descending puts the latest save first.
                items.add(item(cursor.getString(0), cursor.getString(1)));
            }
        }
        return items;
    }

    public static Map<String, String> item(String path, String text) {
        Map<String, String> item = new HashMap<>();
        item.put("path", path);
        item.put("text", text);
        return item;
    }

    /** 列表每行显示图片和文字 */
    public static SimpleAdapter adapter(Context context, List<Map<String, String>> items) {
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_ocr_result,
                new String[]{"path", "text"}, new int[]{R.id.img_item, R.id.txt_item_text});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // The third argument carries the row's path for the image view; returning false
                // for any other view lets SimpleAdapter set the text itself.
                if (view instanceof ImageView) {
                    Glide.with(view).load(new File(text)).into((ImageView) view);
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }
}
