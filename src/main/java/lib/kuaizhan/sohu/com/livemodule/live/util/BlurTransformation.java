/*
 * Glide passes in the loaded bitmap. transform copies its pixels to an int array, runs blur twice
 * with the strides swapped, and writes the result into a bitmap taken from Glide's pool or newly
 * created. The output keeps the source size. getId is the cache key and includes the radius, so
 * blurs of different strength are cached apart.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 简单的盒式模糊：先横向再纵向，对每个像素取半径内的平均值
 */
public class BlurTransformation extends BitmapTransformation {
    private int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[width * height];
        // First pass, from pixels into temp: each row is a line of width pixels, neighbours 1
        // apart, rows width apart.
        blur(pixels, temp, width, height, 1, width);
        // Second pass, from temp back into pixels: each column is a line of height pixels,
        // neighbours width apart, columns 1 apart.
        blur(temp, pixels, height, width, width, 1);
        // A pooled bitmap may hold old pixels; setPixels below overwrites all width times height
        // of them.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 沿一个方向模糊：lines 条线，每条 length 个像素；step 为线内相邻像素的下标差，lineStep 为相邻两条线的下标差
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the edges. With radius 2 and length 10, i=0 averages
                // indices 0 to 2 (n=3), while i=5 averages 3 to 7 (n=5); radius 0 copies each
                // pixel unchanged.
                int from = Math.max(0, i - mRadius);
                int to = Math.min(length - 1, i + mRadius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[start + j * step];
                    // Each channel is summed separately after masking to 0 to 255, so a window of
                    // n pixels sums to at most 255n per channel.
                    a += (p >>> 24) & 0xFF;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                int n = to - from + 1;
                // Integer division truncates, so an average of 127.6 becomes 127; each quotient is
                // at most 255 and fits back into its byte.
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
