/*
 * Creates ARGB_8888 bitmaps: one filled with a single colour, or a copy of a source bitmap with
 * rounded corners drawn through a shader.
 */
package com.rallalia.ZJBaseUtils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ZJBitmap {

    public static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the colour, alpha included.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A copy of the bitmap with its corners rounded to the radius; outside them it is clear. */
    public static Bitmap createRoundedBitmap(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source 1:1 because the rect below matches its size; CLAMP only
        // matters at the edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A radius of 0 gives an unrounded copy.
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
