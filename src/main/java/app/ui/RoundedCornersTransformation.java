/*
 * Glide transformation that center-crops an image to the requested size and redraws it with
 * rounded corners. The radius is given in dp and converted to pixels once, at construction, using
 * the system display density. The cache key and equals() both depend on the class and the pixel
 * radius, so Glide treats transformations with equal radii as the same.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;
import java.util.Objects;

public final class RoundedCornersTransformation extends BitmapTransformation {
    public final float radius;

    public RoundedCornersTransformation() {
        // Default is 4 dp; at density 2.0 that is 8 px.
        this(4.0f);
    }

    /**
     * The class name and radius make the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Uses the pixel radius, so the same dp value on screens of different density gives
        // different cache keys.
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        // Constant hash; equals() compares the class and the radius.
        return Objects.hash(false, false, false, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj != null && getClass() == obj.getClass() && radius == ((RoundedCornersTransformation) obj).radius;
        }
        return true;
    }

    public RoundedCornersTransformation(float radiusDp) {
        // For example, 4 dp at density 3.0 gives 12 px.
        radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmapCenterCrop = TransformationUtils.centerCrop(bitmapPool, toTransform, outWidth, outHeight);
        if (bitmapCenterCrop == null) {
            return null;
        }
        // Reuses a pooled ARGB_8888 bitmap of the cropped size, and creates one only if the pool
        // returns null.
        Bitmap bitmap = bitmapPool.get(bitmapCenterCrop.getWidth(), bitmapCenterCrop.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(bitmapCenterCrop.getWidth(), bitmapCenterCrop.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP tiling with a rectangle that exactly covers the bitmap draws the cropped image
        // once; drawRoundRect paints only inside the rounded shape.
        paint.setShader(new BitmapShader(bitmapCenterCrop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, bitmapCenterCrop.getWidth(), bitmapCenterCrop.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }
}
