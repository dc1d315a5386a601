/*
 * Glide transformation that cuts the largest centred square out of the source bitmap and paints it
 * as an anti-aliased circle on a square ARGB_8888 bitmap. It reuses a pooled bitmap of that size
 * when one is available. outWidth and outHeight are ignored, so the result's side is always the
 * source's shorter side.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 把图片裁成居中的圆形
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output side is the shorter source edge; for example, a 400x300 source gives 300.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 居中裁剪：把原图中间的正方形移到画布上
        Matrix matrix = new Matrix();
        // The shader is shifted so that the centred square starts at the canvas origin. For
        // 400x300 the offset is (-50, 0); without it the top-left square would be drawn.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        float r = size / 2f;
        // Centre and radius are both half the side, so the circle touches all four edges of the
        // square.
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // This is the cache key for the transformation. It has no parameters, so one fixed string
        // identifies every instance.
        return "CropCircleTransformation()";
    }
}
