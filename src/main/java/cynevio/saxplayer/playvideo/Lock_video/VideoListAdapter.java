/*
 * RecyclerView adapter that shows VideoItem rows from a list it shares by reference with the
 * caller, so removeVideos changes the caller's list. View types 1 to 3 inflate the list row and
 * type 4 the grid cell, and all of them are bound by bindRow. The Context must be a LockedList:
 * binding reads its actionModeActive and selectedVideos, and checkbox taps go to its
 * onCheckChanged. Row and more-button taps go to the VideoItemListener given to setItemListener.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import watch.hd.videoquality.invideos.playerapp.R;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the constructor's Context by a cast, so passing any other Context throws
     * ClassCastException when the adapter is built.
     */
    public LockedList lockedList;
    public VideoItemListener itemListener;
    private Context context;
    private ArrayList<VideoItem> videos;
    /**
     * Only toggleListMode changes or reads this flag. The layout for each row comes from the
     * item's own view type, not from here.
     */
    private boolean listMode = true;

    public VideoListAdapter(ArrayList<VideoItem> videos, Context context, boolean listMode) {
        this.videos = videos;
        this.context = context;
        lockedList = (LockedList) this.context;
        this.listMode = listMode;
        new ArrayList<Integer>();
        new ArrayList<VideoItem>();
    }

    private void bindRow(final int position, final RecyclerView.ViewHolder holder) {
        try {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            // The title comes from the last segment of the stored path.
            File file = new File(videos.get(position).getPath());
            // Drops the first character, then keeps text up to the first dot. E.g. ".clip.mp4"
            // gives "clip.mp4", then "clip". With no dot left, the whole rest is shown.
            String fileName = file.getName().substring(1);

            int dot = fileName.indexOf(".");
            viewHolder.titleView.setText(dot < 0 ? fileName : fileName.substring(0, dot));
            // Glide loads the thumbnail into the row image, bound to the lifecycle of the context.
            com.bumptech.glide.Glide.with(context).load(videos.get(position).getThumbnail()).into(viewHolder.thumbView);
            String duration = videos.get(position).getDuration();
            if (duration != null) {
                // The duration is parsed as milliseconds. Text that is not a number throws
                // NumberFormatException, which the catch below turns into the error toast, leaving
                // the row's listeners and checkbox unbound. Example: "125000" is 2 minutes and 125
                // − 120 = 5 seconds, shown as "02:05". Minutes are not capped, so "3725000" shows
                // "62:05".
                long videoDuration = Integer.parseInt(duration);
                viewHolder.durationView.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(videoDuration),
                        TimeUnit.MILLISECONDS.toSeconds(videoDuration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration))));
            } else {
                viewHolder.durationView.setText("00:00");
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after items move. RecyclerView reports -1 if the row is no longer
                    // laid out.
                    if (itemListener != null) itemListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemListener.onItemLongClick(view, holder.getAdapterPosition());
                    // Returning true consumes the long press, so a click does not follow it.
                    return true;
                }
            });
            // The more button fires the same onItemClick callback. The listener tells the two
            // apart by the View it receives.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) itemListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
            // Each bind in action mode checks the box of a video LockedList holds as selected, so
            // a rebound row keeps its state. Selection is reported through LockedList.onCheckChanged.
            if (lockedList.actionModeActive) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // contains compares with VideoItem.equals, so selection follows the item, not the
                // row position.
                viewHolder.checkBox.setChecked(lockedList.selectedVideos.contains(videos.get(position)));
                viewHolder.moreButton.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.moreButton.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Flips listMode and returns the new value. LockedList passes true for the list and false
     * for the grid, so true here means the list comes next.
     */
    public boolean toggleListMode() {
        listMode = !listMode;
        return listMode;
    }

    public void removeVideos(ArrayList<VideoItem> videoItems) {
        try {
            // remove(Object) drops the first equal element for each item, and items not in the
            // list are ignored. No notify call is made here, so the caller must refresh the
            // RecyclerView.
            for (VideoItem video : videoItems) {
                videos.remove(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own view type. Only the values 1 to 4 get a holder in
        // onCreateViewHolder; any other value returns null.
        return videos.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // All four types go through the same bindRow, since both layouts expose the same views.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
                bindRow(position, holder);
                break;
            case 4:
                bindRow(position, holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.hdmxplayerrow_videolist, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 2:
                View secondTypeRow = inflater.inflate(R.layout.hdmxplayerrow_videolist, parent, false);
                holder = new VideoViewHolder(secondTypeRow);
                break;
            case 3:
                View thirdTypeRow = inflater.inflate(R.layout.hdmxplayerrow_videolist, parent, false);
                holder = new VideoViewHolder(thirdTypeRow);
                break;
            case 4:
                View gridCell = inflater.inflate(R.layout.layout_grid, parent, false);
                holder = new VideoViewHolder(gridCell);
                break;
        }
        return holder;
    }

    public void setItemListener(VideoItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void showError() {
        AppUtils.showToast(context, "Some error occurs");
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout container;
        public TextView titleView;
        public TextView durationView;
        public ImageView thumbView;
        public ImageView moreButton;
        public CheckBox checkBox;

        /**
         * Every inflated layout must contain all six ids, because the checkbox listener is
         * attached without a null check.
         */
        VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_row_videoList_name);
            thumbView = itemView.findViewById(R.id.img_row_videoList_thumb);
            container = itemView.findViewById(R.id.cv_row_videoList);
            moreButton = itemView.findViewById(R.id.img_row_more_videoList);
            durationView = itemView.findViewById(R.id.tv_row_videoList_duration);
            checkBox = itemView.findViewById(R.id.ckb_row_videoList);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Sends the checkbox and its current position to LockedList. Any exception there
                // is printed and shown as the error toast.
                lockedList.onCheckChanged(view, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }
}
