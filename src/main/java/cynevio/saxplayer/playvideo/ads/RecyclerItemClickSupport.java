/*
 * Adds item click and long-click callbacks to a RecyclerView. One instance is kept per
 * RecyclerView in a view tag, and a child-attach listener puts shared click handlers on each row
 * as it attaches. Those handlers turn the row view into its adapter position and forward it to the
 * registered listener. Listeners must be set before rows attach: a row attached while a listener
 * is null gets no handler for it until it attaches again.
 */
package cynevio.saxplayer.playvideo.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import watch.hd.videoquality.invideos.playerapp.R;

public class RecyclerItemClickSupport {
    private OnItemClickListener clickListener;
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION, -1, while an adapter update is
            // pending, and that value is passed on unchanged.
            if (RecyclerItemClickSupport.this.clickListener != null) {
                RecyclerView.ViewHolder childViewHolder = RecyclerItemClickSupport.this.recyclerView.getChildViewHolder(view);
                RecyclerItemClickSupport.this.clickListener.onItemClick(RecyclerItemClickSupport.this.recyclerView, childViewHolder.getAdapterPosition(), view);
            }
        }
    };
    private View.OnLongClickListener itemLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (RecyclerItemClickSupport.this.longClickListener != null) {
                RecyclerView.ViewHolder childViewHolder = RecyclerItemClickSupport.this.recyclerView.getChildViewHolder(view);
                // Returning true consumes the long press, so no normal click follows it.
                return RecyclerItemClickSupport.this.longClickListener.onItemLongClick(RecyclerItemClickSupport.this.recyclerView, childViewHolder.getAdapterPosition(), view);
            }
            return false;
        }
    };
    private OnItemLongClickListener longClickListener;
    private final RecyclerView recyclerView;
    // Hooks the click handlers onto each child view as it gets attached
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        // Handlers are left on detached views, so recycled rows keep them.
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (RecyclerItemClickSupport.this.clickListener != null) {
                view.setOnClickListener(RecyclerItemClickSupport.this.itemClickHandler);
            }
            if (RecyclerItemClickSupport.this.longClickListener != null) {
                view.setOnLongClickListener(RecyclerItemClickSupport.this.itemLongClickHandler);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }

    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets getOrCreate find this instance later instead of adding a second attach
        // listener.
        recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public static RecyclerItemClickSupport getOrCreate(RecyclerView recyclerView) {
        RecyclerItemClickSupport recyclerItemClickSupport = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        // Repeated calls on one RecyclerView return the same instance, so later setters replace
        // the earlier listeners.
        return recyclerItemClickSupport == null ? new RecyclerItemClickSupport(recyclerView) : recyclerItemClickSupport;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
        return this;
    }

    /**
     * Returns this for chaining, as setOnItemClickListener does.
     */
    public RecyclerItemClickSupport setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
        return this;
    }
}
