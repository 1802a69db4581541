/*
 * Each cell inflates status_item, has Glide load the file into the thumbnail and shows the play
 * mark only for ".mp4" names. The click handler looks up the SettingsStore's listener and the
 * holder's current position only when tapped.
 */
package cynevio.saxplayer.playvideo.status.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cynevio.saxplayer.playvideo.Whatsapp.Util.ItemClickListener;
import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;

import java.io.File;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The grid of status files: a thumbnail each, with a play mark on videos. A tap hands the item's
 * position and this grid's type ("image", "video" or "all") to the loader's ItemClickListener.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied, so a change to this list shows only after the caller notifies
     * the adapter.
     */
    private List<File> files;
    private String type;
    private SettingsStore loader;

    public StatusAdapter(Context context, List<File> files, String type, SettingsStore loader) {
        this.context = context;
        this.files = files;
        this.type = type;
        this.loader = loader;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        File file = files.get(position);
        // Glide draws a frame of a video file as well as an image or gif.
        Glide.with(context).load(file).into(holder.thumbnail);
        // endsWith is case-sensitive, so "clip.MP4" or a ".3gp" file gets a thumbnail but no play
        // mark.
        holder.playMark.setVisibility(file.getName().endsWith(".mp4") ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set or replaced after binding still gets the
                // tap; while it is null, taps do nothing.
                ItemClickListener listener = loader.getItemClickListener();
                // The live position, not the bound one, which goes stale after an insert or
                // removal; NO_POSITION means the item is being removed.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(adapterPosition, type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playMark;

        StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.status_item_image);
            playMark = itemView.findViewById(R.id.status_item_play);
        }
    }
}
