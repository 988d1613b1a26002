/*
 * Helpers for photos. They read the EXIF rotation and turn a bitmap upright, and write it as
 * full-quality JPEG to a file or a Base64 string. They can also save it to the shared Pictures
 * folder with a media scan so the gallery lists it.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 读取照片 EXIF 中记录的旋转角度
     */
    public static int getExifRotation(String path) {
        // Orientations other than the three rotations give 0, and so do files whose EXIF cannot be
        // read.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 把图片旋转 degree 度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A zero angle returns the same bitmap. Any other angle builds a new filtered bitmap; at
        // 90 or 270 its width and height are swapped.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 格式保存到 dir 目录下的 fileName
     */
    public static void saveToFile(Bitmap bitmap, File dir, String fileName) throws IOException {
        // An existing file of that name is overwritten, and the stream is closed in finally even
        // when compressing throws.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 图片转为 Base64 字符串（JPEG）
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the encoded text on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 保存到相册（Pictures 目录）并通知系统图库刷新
     */
    public static void saveToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        String fileName = System.currentTimeMillis() + ".jpg";
        try {
            saveToFile(bitmap, dir, fileName);
            // The scanner broadcast makes the new file appear in the gallery. Success and failure
            // are each reported by toast.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(dir, fileName))));
            Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
