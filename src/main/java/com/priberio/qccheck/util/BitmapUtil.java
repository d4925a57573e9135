/*
 * Static bitmap helpers, each working alone: decode a file with optional power-of-two
 * downsampling, scale, round corners, wrap as a Drawable, save as PNG, download over HTTP and
 * decode raw bytes. Most report failure by returning null; a few log the exception first.
 */
package com.priberio.qccheck.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.priberio.qccheck.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    /** 缩略图边长，与缓存前的缩放尺寸一致 */
    private static final int THUMB_SIZE = 100;

    /**
     * 从文件读取图片，文件不存在时返回 null
     * @param isThumb true 时按缩略图尺寸采样读取
     */
    public static Bitmap decodeBitmapFromFile(String filePath, boolean isThumb) {
        // A missing file returns null before any decoding is attempted.
        if (!new File(filePath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isThumb) {
            // The first pass reads only the width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int sampleSize = 1;
            // For a 1000x800 image the factor goes 2, 4, 8 and stops before 16, because 800/16 is
            // under 100, so the result is 125x100 and neither side drops below THUMB_SIZE;
            // unreadable bounds leave the factor at 1.
            while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 缩放图片到指定宽高，bitmap 为 null 时返回 null
     */
    public static Bitmap getMyBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The target size is used as given, so the aspect ratio changes unless the caller keeps
        // it; filtering smooths the result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以 PNG 保存到 dir + name + ".png"，返回文件路径，失败返回 null
     */
    public static String saveBitmapToSdcard(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If the folders cannot be made, opening the stream below throws and the method
            // returns null.
            folder.mkdirs();
        }
        File file = new File(folder, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect here; a file with the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载网络图片，失败返回 null
     */
    public static Bitmap URLToBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 10 seconds before throwing, which ends up
            // as a null return.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not an image, so null can also mean a
            // download that succeeded.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * vCard 头像数据转为图片
     */
    public static Bitmap decodeUserIconImg(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 圆角图片，bitmap 为 null 时返回 null
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, then the rounded rectangle is drawn in black to
        // serve as a mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source pixels only where the mask was drawn, so the corners outside the
        // rounded rectangle stay transparent; roundPx is in pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        // Built with the application's resources so the drawable uses the device's screen density.
        return new BitmapDrawable(App.instance.getResources(), bitmap);
    }
}
