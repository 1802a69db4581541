/*
 * Lists video files on the media screens and drives both playback and a multi-select mode kept in
 * the shared PlayerState. The favorite flag on each VideoItem also serves as the selection mark. A
 * long-press in Folder_Detail_Activity turns selection mode on and flips the mark, later taps flip
 * it, and getSelectedCount, getSelectedItems and deleteSelectedVideos all read it. Outside
 * selection mode, a tap loads this list and the tapped video into PlayerState, starts the service,
 * and shows an interstitial whose callback opens PlayingVideos. A bottom sheet on each row offers
 * popup play, audio-only play, share, rename, info and delete, and deletions pass the shorter list
 * back through setItems and onVideoListLoaded.
 */
package cynevio.saxplayer.playvideo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cynevio.saxplayer.playvideo.BaseMediaActivity;
import cynevio.saxplayer.playvideo.Folder_Detail_Activity;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.PlayerState;
import cynevio.saxplayer.playvideo.PlayingVideos;
import cynevio.saxplayer.playvideo.Search;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.dialogs.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;
    /**
     * Assigned by every VideoViewHolder constructor, with actionListener as its callback.
     */
    AdManager adManager;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        final VideoItem video = items.get(position);
        videoViewHolder.titleView.setText(video.getTitle());
        videoViewHolder.durationView.setText(AppUtils.formatDuration(activity, (long) video.getDuration()));
        Glide.with(this.activity.getApplicationContext()).load(video.getPath()).into(videoViewHolder.thumbnailView);
        // The path line shows the folder with a leading "/", then five spaces, then the file size
        // read from disk; File.length() returns 0 for a missing file.
        videoViewHolder.pathView.setText("/".concat(video.getFolder()).concat("     ").concat(AppUtils.formatFileSize(new File(video.getPath()).length())));
        // The background follows the favorite flag, which this adapter uses as the selection mark.
        videoViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(
                this.activity, video.isFavorite() ? R.color.multiselected : R.color.transparent));
        videoViewHolder.itemView.setOnLongClickListener((View view2) -> {


            if (activity instanceof Folder_Detail_Activity) {
                // Once selectionMode is true, taps in this adapter toggle marks instead of starting
                // playback.
                PlayerState.getInstance().selectionMode = true;
                // This marks the item so that the click following this unconsumed long-press skips
                // its own toggle; the click handler clears the mark again.
                video.setSelected(true);
                video.setFavorite(!video.isFavorite());

                videoViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(
                        this.activity,
                        video.isFavorite() ? R.color.multiselected : R.color.transparent));

                // onSelectionChanged lets the hosting screen react to the new selection count.
                if (activity instanceof BaseMediaActivity) {
                    ((BaseMediaActivity) activity).onSelectionChanged();
                }
            }
            // Returning false leaves the press unconsumed, so the regular click listener also runs
            // when the finger lifts.
            return false;
        });

        videoViewHolder.itemView.setOnClickListener((View view) -> {
            // These are written before the null-player check, so PlayerState changes even when the
            // tap returns early; the queue becomes this adapter's own list, not a copy.
            PlayerState.getInstance().queue = items;
            PlayerState.getInstance().currentVideo = video;
            // Resetting the position to 0 makes playVideo below start the tapped video from its
            // beginning.
            PlayerState.getInstance().position = 0L;

            if (PlayerState.getInstance().getPlayer() == null) {
                return;
            }
            if (!PlayerState.getInstance().selectionMode) {

                // When the popup is showing, the tap goes to checkOverlayPermission
                // instead of restarting playback.
                if (!PlayerState.getInstance().isPopupShowing()) {
                    PlayerState.getInstance().service.playVideo(PlayerState.getInstance().position, false);
                    // This tap does not open PlayingVideos; actionListener does when the
                    // interstitial reports this placement.
                    adManager.showInterstitialAd(0, "start_main_videolist", "0", true);
                    if (PlayerState.getInstance().service != null)
                        PlayerState.getInstance().service.onPlayerOpened();
                } else {
                    ((BaseMediaActivity) activity).checkOverlayPermission(activity, true);
                }

            } else {

                // A row still marked by the long-press that triggered this click is skipped, so
                // one press does not flip the mark twice.
                if (isValidPosition(items, position) &&
                        !items.get(position).isSelected()) {
                    video.setFavorite(!video.isFavorite());
                    videoViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(
                            this.activity,
                            video.isFavorite() ? R.color.multiselected : R.color.transparent));

                    if (activity instanceof BaseMediaActivity) {
                        ((BaseMediaActivity) activity).onSelectionChanged();
                    }
                }
            }
            try {
                // Clearing the mark means the next plain tap in selection mode toggles the row
                // normally.
                video.setSelected(false);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

        });

        videoViewHolder.optionView.setOnClickListener((view) -> {
            showVideoOptions(video);
        });
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Search always uses the list layout; on other screens the grid preference chooses between
        // list and grid rows, and it is read each time a holder is created.
        View v = activity instanceof Search || (!AppPrefs.getInstance(activity).isGridView())
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, null)
                : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_grid, null);

        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    public void setItems(ArrayList<VideoItem> items) {
        if (items == null)
            items = new ArrayList<>();

        // The copy lets callers pass this.items itself, as the delete paths do, without it being
        // emptied by clear().
        ArrayList<VideoItem> resultItems = new ArrayList<>(items);
        int prevItemCount = this.items.size();

        if (prevItemCount != 0) {
            this.items.clear();
            this.items.addAll(resultItems);
            // Old rows are announced as removed and then new rows as inserted, e.g. 6 old and 5
            // new gives remove(0, 6) followed by insert(0, 5).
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

    /**
     * Counts the items with the favorite flag, i.e. the selected rows; an empty list gives 0.
     */
    public int getSelectedCount() {
        if (items == null || items.size() == 0)
            return 0;

        int counter = 0;
        for (VideoItem videoItem : items) {
            if (videoItem.isFavorite()) {
                counter++;
            }
        }
        return counter;
    }

    public ArrayList<VideoItem> getItems() {
        // Returns the adapter's live list, so changes made by the caller show up in this adapter.
        return items == null ? new ArrayList<>() : items;
    }

    public void deleteSelectedVideos() {
        // The selection is captured when the dialog is built, so the count in the prompt and the
        // files deleted on confirm come from the same list.
        ArrayList<VideoItem> deletingList = getSelectedItems();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(activity.getString(R.string.delete_video));
        builder.content(activity.getString(R.string.confirm)
                + " " + String.valueOf(deletingList.size()) + " " + activity.getString(R.string.video) + " ?");
        builder.positiveText(activity.getString(R.string.confirm_delete));
        builder.negativeText(activity.getString(R.string.confirm_cancel));
        builder.onPositive((dialog, which) -> {
            // An item leaves the list only when its file exists and delete() succeeds; a failed or
            // missing file keeps its row.
            for (VideoItem video : deletingList) {
                File file = new File(video.getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        items.remove(video);
                    }
                }
            }
            // Rebinding and notifying the activity happen once after the loop, not once per file.
            setItems(items);
            if (activity instanceof BaseMediaActivity)
                ((BaseMediaActivity) activity).onVideoListLoaded(items);
        });

        builder.onNegative((dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Builds a new list holding the favorite-flagged items in adapter order.
     */
    public ArrayList<VideoItem> getSelectedItems() {
        ArrayList<VideoItem> itemList = new ArrayList<VideoItem>();
        for (VideoItem videoItem : items) {
            if (videoItem.isFavorite()) {
                itemList.add(videoItem);
            }
        }
        return itemList;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView durationView;
        View itemView;
        protected TextView pathView;
        protected TextView titleView;
        protected ImageView thumbnailView;
        protected ImageView optionView;

        public VideoViewHolder(View v) {
            super(v);
            adManager = new AdManager(activity, actionListener);
            itemView = v;
            pathView = (TextView) v.findViewById(R.id.txtVideoPath);
            titleView = (TextView) v.findViewById(R.id.txtVideoTitle);
            thumbnailView = (ImageView) v.findViewById(R.id.imageView);
            durationView = (TextView) v.findViewById(R.id.txtVideoDuration);
            optionView = (ImageView) v.findViewById(R.id.imageViewOption);
        }
    }

    DownloadListener actionListener = new DownloadListener() {
        @Override
        public void onStatusChanged(int position, String placement, String value) {
            switch (placement) {
                // Only this placement opens PlayingVideos; every other placement returns without
                // action.
                case "start_main_videolist":
                    Intent videoIntent = new Intent(activity, PlayingVideos.class);
                    activity.startActivity(videoIntent);
                default:
                    return;
            }
        }
    };

    private void showVideoOptions(VideoItem video) {
        View view = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        final BottomSheetDialog dialogSheet = new BottomSheetDialog(activity);
        LinearLayout playPopUp = view.findViewById(R.id.option_play_popup);
        LinearLayout playAudio = view.findViewById(R.id.option_play_audio);
        LinearLayout share = view.findViewById(R.id.option_share);
        LinearLayout rename = view.findViewById(R.id.option_rename);
        LinearLayout delete = view.findViewById(R.id.option_delete);
        LinearLayout information = view.findViewById(R.id.option_info);

        playPopUp.setOnClickListener((view2) -> {

            PlayerState.getInstance().currentVideo = video;
            // Popup play stores this list as the queue and then hands over to the activity's
            // overlay permission check; nothing starts here if the activity is not a
            // BaseMediaActivity.
            PlayerState.getInstance().queue = items;

            if (activity instanceof BaseMediaActivity) {
                ((BaseMediaActivity) activity).checkOverlayPermission(activity, true);
            }

            dialogSheet.dismiss();
        });

        playAudio.setOnClickListener((view2) -> {
            // Before the playback service is bound there is nothing to play on yet.
            if (PlayerState.getInstance().service == null) return;
            AppPrefs.getInstance(activity).setAudioOnly(true);
            PlayerState.getInstance().queue = items;
            PlayerState.getInstance().currentVideo = video;
            // Playback starts at the current PlayerState.position, which this path leaves
            // unchanged.
            PlayerState.getInstance().service.playVideo(PlayerState.getInstance().position, false);

            dialogSheet.dismiss();

        });

        share.setOnClickListener((view2) -> {
            activity.startActivity(Intent.createChooser(AppUtils.createShareIntent(activity, video), activity.getString(R.string.action_share)));
            dialogSheet.dismiss();

        });

        rename.setOnClickListener((view2) -> {
            // The dialog is given this adapter along with the video and is shown through the
            // activity's support fragment manager, which requires the activity to be an
            // AppCompatActivity.
            RenameDialog renameDialog = RenameDialog.newInstance(activity, this, video);
            renameDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
            dialogSheet.dismiss();

        });

        information.setOnClickListener((view2) -> {
            dialogSheet.dismiss();
            showVideoInfo(video);

        });

        delete.setOnClickListener((view2) -> {
            dialogSheet.dismiss();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(activity.getString(R.string.delete_video));
            builder.content(activity.getString(R.string.confirm) + " " + video.getTitle() + " ?");
            builder.positiveText(activity.getString(R.string.confirm_delete));
            builder.negativeText(activity.getString(R.string.confirm_cancel));
            builder.onPositive((dialog, which) -> {
                // For a single delete, the list is refreshed only when the file existed and was
                // removed; otherwise the dialog closes with no change.
                File file = new File(video.getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        items.remove(video);
                        setItems(items);
                        if (activity instanceof BaseMediaActivity)
                            ((BaseMediaActivity) activity).onVideoListLoaded(items);
                    }
                }
            });
            builder.onNegative((dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        });

        dialogSheet.setContentView(view);
        dialogSheet.show();
    }

    private void showVideoInfo(VideoItem videoItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View layout = activity.getLayoutInflater().inflate(R.layout.content_video_info, null);
        TextView titleView = layout.findViewById(R.id.txtVideoTitle);
        TextView locationView = layout.findViewById(R.id.txtLocation_value);
        TextView formatView = layout.findViewById(R.id.txtFormat_value);
        TextView durationView = layout.findViewById(R.id.txtDuration_value);
        TextView addedView = layout.findViewById(R.id.txtDateAdded_value);
        TextView sizeView = layout.findViewById(R.id.txtFileSize_value);
        TextView resolutionView = layout.findViewById(R.id.txResolution_value);

        titleView.setText(videoItem.getTitle());
        locationView.setText(videoItem.getPath());
        formatView.setText(AppUtils.getExtension(videoItem.getPath()));
        durationView.setText(AppUtils.formatDuration(activity, (long) videoItem.getDuration()));
        addedView.setText(videoItem.getDateAdded());
        // The size is read from the file at display time, not stored in the item.
        sizeView.setText(AppUtils.formatFileSize(new File(videoItem.getPath()).length()));
        resolutionView.setText(videoItem.getResolution());
        builder.setView(layout)
                .create()
                .show();
    }

    /**
     * True only when 0 <= position < size, e.g. a list of 3 accepts positions 0 to 2.
     */
    private boolean isValidPosition(List<VideoItem> gridItems, int position) {

        return gridItems.size() > position && position >= 0;
    }
}
