/*
 * Glide bitmap transformation that centre-crops to the target size, paints the crop into a rounded
 * rectangle and can stroke a border on top. Its cache identity is built from its parameters.
 */
package com.zentetro.nettools.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Centre-crops the image to rounded corners and draws a border around it.
 * Arguments: corner radius, margin and border width in dp, border colour, and the border's
 * opacity in percent. Example: (ctx, 8, 0, 1, gray, 15) is a flag with 8dp corners and a faint
 * 1dp gray outline.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.zentetro.nettools.ui.view.GlideRoundTransform";
    private final float radius, margin, border;
    private final int borderColor, borderAlpha;

    public GlideRoundTransform(Context context, int radiusDp, int marginDp, int borderDp, int borderColor, int borderAlphaPercent) {
        // Converts dp to pixels once; at density 2, a radius of 8dp becomes 16px.
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = radiusDp * density;
        this.margin = marginDp * density;
        this.border = borderDp * density;
        this.borderColor = borderColor;
        // Integer percent to 0–255 alpha: 15 gives 15*255/100 = 38.
        this.borderAlpha = borderAlphaPercent * 255 / 100;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop already has the output size, so the CLAMP shader maps its pixels one to one
        // onto the result.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The margin shrinks the drawn area on every side; pixels outside the rounded rectangle
        // are not painted.
        RectF rect = new RectF(margin, margin, outWidth - margin, outHeight - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (border > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(border);
            stroke.setColor(borderColor);
            stroke.setAlpha(borderAlpha);
            // A stroke straddles its path, so insetting by half the width keeps the whole border
            // inside the image's edge.
            rect.inset(border / 2, border / 2);
            canvas.drawRoundRect(rect, radius, radius, stroke);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // equals, hashCode and the disk cache key all derive from key(), so transforms with equal
        // parameters share cached results.
        return o instanceof GlideRoundTransform && key().equals(((GlideRoundTransform) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Holds the converted pixel values, for example radius 16.0 at density 2, so the same dp on a
     * different density gives a different key.
     */
    private String key() {
        return ID + radius + "," + margin + "," + border + "," + borderColor + "," + borderAlpha;
    }
}
