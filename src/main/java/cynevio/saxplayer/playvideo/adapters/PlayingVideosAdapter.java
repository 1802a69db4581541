/*
 * Shows the current playback queue with each video's title, formatted duration, a Glide thumbnail
 * loaded from the file path, and the path itself. Tapping a row makes that video PlayerState's
 * current video and asks the service to play it from position 0. The remove button drops the row
 * and writes the shortened list back as PlayerState.queue. After a removal, the adapter's list and
 * the shared queue are the same object. setItems copies its input before replacing the adapter's
 * contents.
 */
package cynevio.saxplayer.playvideo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.PlayerState;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

import watch.hd.videoquality.invideos.playerapp.R;

public class PlayingVideosAdapter extends RecyclerView.Adapter<PlayingVideosAdapter.PlayingVideoViewHolder> {
    private ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;

    public PlayingVideosAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(PlayingVideoViewHolder videoViewHolder, int position) {
        final VideoItem video = items.get(position);
        videoViewHolder.titleView.setText(video.getTitle());
        videoViewHolder.durationView.setText(AppUtils.formatDuration(activity, (long) video.getDuration()));
        // Glide is given the application context, so the image request is not tied to this
        // activity's lifecycle.
        Glide.with(activity.getApplicationContext())
                .load(video.getPath())
                .into(videoViewHolder.thumbnailView);
        videoViewHolder.pathView.setText(video.getPath());
         videoViewHolder.itemView.setOnClickListener((view) -> {
            PlayerState.getInstance().currentVideo = video;
             // It starts from 0 rather than PlayerState.position, so the tapped entry plays from
             // its beginning; the service has to be bound already.
             PlayerState.getInstance().service.playVideo(0, false);
         });

        videoViewHolder.removeButton.setOnClickListener((view) -> {
            // position is the index captured when this row was bound.
            items.remove(position);
            // The assignment makes PlayerState.queue point to this adapter's own list; setItems
            // then copies that list before clearing it, so the contents survive and the shared
            // reference keeps seeing them.
            setItems(PlayerState.getInstance().queue = items);
        });
    }

    @Override
    public PlayingVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_playing, null);
        PlayingVideoViewHolder vh = new PlayingVideoViewHolder(v);
        return vh;
    }

    public void setItems(ArrayList<VideoItem> items) {
        if (items == null)
            items = new ArrayList<>();

        // This copy covers the removal path, where the argument is this.items itself.
        ArrayList<VideoItem> resultItems = new ArrayList<>(items);
        int prevItemCount = this.items.size();

        if (prevItemCount != 0) {
            this.items.clear();
            this.items.addAll(resultItems);
            // Every old row is announced as removed and then all new rows as inserted, e.g. 4 old
            // and 3 new gives remove(0, 4) followed by insert(0, 3).
            notifyItemRangeRemoved(0, prevItemCount);
        } else {
            this.items.addAll(resultItems);
        }
        notifyItemRangeInserted(0, resultItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PlayingVideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView durationView;
        protected TextView pathView;
        protected MaterialIconView removeButton;
        protected ImageView thumbnailView;
        protected TextView titleView;
        View itemView;



        public PlayingVideoViewHolder(View v) {
            super(v);
            itemView = v;


            pathView = v.findViewById(R.id.txtVideoPath);
            titleView = v.findViewById(R.id.txtVideoTitle);
            thumbnailView = v.findViewById(R.id.imageView);
            durationView = v.findViewById(R.id.txtVideoDuration);
            removeButton = v.findViewById(R.id.btn_remove_to_playingList);
        }
    }
}
