package cynevio.saxplayer.playvideo.ui_custom;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The play/pause button icon, drawn in white. While playing it shows the pause bars (a tap
 * pauses); while paused it shows the play triangle. The shapes morph into each other when a
 * change is animated.
 */
public class PlayPauseDrawable extends Drawable {
    /**
     * Corner points (x, y as fractions of the bounds) of the two halves: the play triangle split in
     * a left and a right part, and the two pause bars.
     */
    private static final float[] PLAY_LEFT = {0.30f, 0.20f, 0.55f, 0.35f, 0.55f, 0.65f, 0.30f, 0.80f};
    private static final float[] PLAY_RIGHT = {0.55f, 0.35f, 0.80f, 0.50f, 0.80f, 0.50f, 0.55f, 0.65f};
    private static final float[] PAUSE_LEFT = {0.25f, 0.20f, 0.42f, 0.20f, 0.42f, 0.80f, 0.25f, 0.80f};
    private static final float[] PAUSE_RIGHT = {0.58f, 0.20f, 0.75f, 0.20f, 0.75f, 0.80f, 0.58f, 0.80f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 draws the play triangle, 1 the pause bars. */
    private float progress = 0f;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the playing state (pause bars), animated when animate is true.
     */
    public void setPlaying(boolean animate) {
        moveTo(1f, animate);
    }

    /**
     * Shows the paused state (play triangle), animated when animate is true.
     */
    public void setPaused(boolean animate) {
        moveTo(0f, animate);
    }

    private void moveTo(float target, boolean animate) {
        if (animator != null) animator.cancel();
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        path.reset();
        addShape(bounds, PLAY_LEFT, PAUSE_LEFT);
        addShape(bounds, PLAY_RIGHT, PAUSE_RIGHT);
        canvas.drawPath(path, paint);
    }

    private void addShape(Rect bounds, float[] from, float[] to) {
        for (int i = 0; i < from.length; i += 2) {
            float x = bounds.left + bounds.width() * (from[i] + (to[i] - from[i]) * progress);
            float y = bounds.top + bounds.height() * (from[i + 1] + (to[i + 1] - from[i + 1]) * progress);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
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
}
