package cynevio.saxplayer.playvideo.ui_custom;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid form of WrapContLinearLayout: spanCount columns, and a layout pass that meets a list
 * swapped under it is logged instead of crashing.
 */
public class WrapContGridLayout extends GridLayoutManager {

    public WrapContGridLayout(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContGridLayout", "layout skipped", e);
        }
    }
}
