// Stand-in for MMUtils from the WeChat SDK's sample code (not served anywhere): makes a thumbnail
// of an image file.
package com.tencent.mm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MMUtils {

    /**
     * Scales the image at path to fit in width x height, or with crop to cover it and cuts what
     * overflows from the middle. Null when the file is no image.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double ratioW = options.outWidth / (double) width;
        double ratioH = options.outHeight / (double) height;
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) (crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH)));
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        double scaleW = width / (double) decoded.getWidth();
        double scaleH = height / (double) decoded.getHeight();
        double scale = crop ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
        int w = Math.max(1, (int) Math.round(decoded.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (!crop) {
            return scaled;
        }
        int cw = Math.min(width, w);
        int ch = Math.min(height, h);
        return Bitmap.createBitmap(scaled, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
