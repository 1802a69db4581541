package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Stand-in for MaterialIconView of net.steamcrafted:materialiconlib, which is not served (nor is
 * its icon font). It holds only the members the app calls: setIcon and setColor.
 *
 * An icon set in code is drawn as its name in small letters and named in the content description;
 * until then the view shows the drawable its layout gives. The colour tints whatever is shown.
 */
public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        String name = icon.name().toLowerCase(Locale.US).replace('_', ' ');
        setImageDrawable(new NameDrawable(name));
        setContentDescription(name);
    }

    public void setColor(int color) {
        setColorFilter(color);
    }

    /**
     * Draws a text centred in its bounds, shrunk to fit their width.
     */
    private static class NameDrawable extends Drawable {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NameDrawable(String text) {
            this.text = text;
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bounds.isEmpty()) return;
            paint.setTextSize(bounds.height() / 2f);
            float width = paint.measureText(text);
            if (width > bounds.width()) {
                paint.setTextSize(paint.getTextSize() * bounds.width() / width);
            }
            float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, bounds.exactCenterX(), y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
