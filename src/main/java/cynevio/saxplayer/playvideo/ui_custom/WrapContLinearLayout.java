package cynevio.saxplayer.playvideo.ui_custom;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the adapters' list swaps. The adapters replace their whole
 * list and then report a removed and an inserted range; a layout pass that still sees the old
 * count throws IndexOutOfBoundsException ("Inconsistency detected"), which is logged here instead
 * of crashing, and the next pass lays out the new list.
 */
public class WrapContLinearLayout extends LinearLayoutManager {

    public WrapContLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContLinearLayout", "layout skipped", e);
        }
    }
}
