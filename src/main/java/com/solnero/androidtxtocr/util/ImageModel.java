/*
 * Loads the paths of the device's pictures from MediaStore on the shared thread pool and hands
 * them back as a list holding a single Folder of all images. The callback runs on that pool
 * thread, not the main thread, so a caller that touches views must switch threads itself.
 */
package com.solnero.androidtxtocr.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solnero.androidtxtocr.bean.Folder;
import com.solnero.androidtxtocr.bean.Image;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;

import java.io.File;
import java.util.ArrayList;

public class ImageModel {

    public interface DataCallback {
        void onSuccess(ArrayList<Folder> folders);
    }

    /**
     * 在子线程读取设备里的图片，新的在前；第一个文件夹为全部图片
     */
    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        ThreadPoolWrapper.getInstance().executeThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Image> images = new ArrayList<>();
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    // Rows come ordered by DATE_ADDED descending, newest first; rows with a null
                    // path or a file no longer on disk are skipped.
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists()) {
                            images.add(new Image(path));
                        }
                    }
                    cursor.close();
                }
                ArrayList<Folder> folders = new ArrayList<>();
                folders.add(new Folder(images));
                // Runs even when the query returns null, giving one empty folder.
                callback.onSuccess(folders);
            }
        });
    }
}
