/*
 * Gives every RecyclerView item the same fixed offsets on each side, either one value for all four
 * sides or separate left, top, right and bottom values.
 */
package cynevio.saxplayer.playvideo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect padding;

    public SpacingItemDecoration(int spacing) {
        this(spacing, spacing, spacing, spacing);
    }

    /**
     * Values are pixels, as RecyclerView item offsets are.
     */
    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.padding = new Rect();
        this.padding.set(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Replaces whatever super.getItemOffsets set.
        rect.set(this.padding);
    }
}
