/*
 * Prepares an image for upload: compresses it to a JPEG aimed at a size limit, and builds the
 * request parameters from the file's name and length, the device id and the current time in
 * seconds.
 */
package com.solnero.androidtxtocr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnero.androidtxtocr.bean.ImageParams;
import com.solnero.androidtxtocr.constants.PROFILE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParamsFactory {

    /**
     * 把图片压缩为不超过 maxKb 的 JPEG 保存到 dstPath，成功返回 true
     */
    public static boolean compressBitmap(String srcPath, int maxKb, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits 2048, e.g. 5000 wide gives 5000,
        // 2500, then 1250 at size 4; when the bounds decode fails the sides are -1 and the loop
        // does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxKb * 1024 && quality > 10);
        try (FileOutputStream fos = new FileOutputStream(dstPath)) {
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 申请识别任务的参数 */
    public static ImageParams getImageParams(Context context, String path) {
        File file = new File(path);
        return new ImageParams(file.getName(), String.valueOf(file.length()), PROFILE.getUniqueId(context),
                String.valueOf(System.currentTimeMillis() / 1000));
    }
}
