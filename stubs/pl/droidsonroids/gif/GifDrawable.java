// Stand-in for android-gif-drawable's GifDrawable (whose native decoder can't load on the JVM):
// an animatable Drawable that plays a GIF with Android's own android.graphics.Movie decoder
// (falling back to the still first frame from BitmapFactory where Movie can't decode), with the
// loop count and the duration of one loop read from the GIF's own frame delays.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private static final int FRAME_MS = 20;

    private final Movie movie;
    private final Bitmap firstFrame;
    private final int width;
    private final int height;
    private final int duration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;
    private boolean running;
    private long startTime;
    private int shownTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(byte[] bytes) throws IOException {
        if (!isGif(bytes)) {
            throw new IOException("not a GIF");
        }
        width = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
        height = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
        duration = loopDuration(bytes);
        Movie decoded;
        try {
            decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException | LinkageError e) {
            decoded = null;
        }
        movie = decoded;
        firstFrame = movie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    static boolean isGif(byte[] bytes) {
        return bytes != null && bytes.length >= 13 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
    }

    /** 0 plays forever, n plays n loops and stops on the last frame. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** The length of one loop in ms. */
    public int getDuration() {
        return duration;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis() - shownTime;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (running) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (duration <= 0) {
                shownTime = 0;
            } else if (loopCount > 0 && elapsed >= (long) loopCount * duration) {
                shownTime = duration - 1;
                running = false;
            } else {
                shownTime = (int) (elapsed % duration);
            }
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            movie.setTime(shownTime);
            int save = canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / (float) movie.width(), b.height() / (float) movie.height());
            movie.draw(canvas, 0, 0, paint);
            canvas.restoreToCount(save);
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, b, paint);
        }
        if (running) {
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Sum of the frame delays (graphic control extensions); a 0 delay counts as 100 ms. */
    private static int loopDuration(byte[] b) {
        int total = 0;
        int frames = 0;
        int delay = -1;
        int p = 13;
        if ((b[10] & 0x80) != 0) {
            p += 3 * (1 << ((b[10] & 0x07) + 1));
        }
        while (p < b.length) {
            int block = b[p++] & 0xff;
            if (block == 0x21 && p < b.length) {
                int label = b[p++] & 0xff;
                if (label == 0xF9 && p + 4 < b.length) {
                    delay = ((b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8) * 10;
                }
                p = skipSubBlocks(b, p);
            } else if (block == 0x2C && p + 9 <= b.length) {
                int packed = b[p + 8] & 0xff;
                p += 9;
                if ((packed & 0x80) != 0) {
                    p += 3 * (1 << ((packed & 0x07) + 1));
                }
                p += 1;
                p = skipSubBlocks(b, p);
                frames++;
                total += delay > 0 ? delay : 100;
                delay = -1;
            } else {
                break;
            }
        }
        return frames == 0 ? 0 : total;
    }

    private static int skipSubBlocks(byte[] b, int p) {
        while (p < b.length) {
            int size = b[p++] & 0xff;
            if (size == 0) {
                break;
            }
            p += size;
        }
        return p;
    }
}
