/*
 * Straightens a photo by its EXIF orientation: the tag is turned into degrees, the decoded bitmap
 * is rotated by them and written as a new JPEG in the disk cache directory that FileUtils chooses.
 * Callers always get a usable path, the original one whenever decoding or writing fails.
 */
package com.solnero.androidtxtocr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /** 照片的旋转角度（EXIF），读不到时为 0 */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Normal, undefined and mirrored orientations all land here, so only pure
                    // rotations are corrected.
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 把照片转正后另存到缓存目录，返回新路径；失败时返回原路径 */
    public static String amendRotatePhoto(String path, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(readPictureDegree(path));
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File file = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(context)),
                "rotate_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }
}
