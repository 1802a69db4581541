/*
 * Lists media folders with their name, path and video count, and routes taps into the shared
 * PlayerState. A row tap stores the folder in PlayerState and asks AdManager for an interstitial.
 * AdManager reports back through actionListener, and only the "start_main_videolist" placement
 * opens Folder_Detail_Activity, so the detail screen opens from the ad callback rather than from
 * the tap. The overflow icon opens a bottom sheet that either plays the folder from its first
 * video and opens PlayingVideos, or plays it with the audio-only preference turned on.
 */
package cynevio.saxplayer.playvideo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cynevio.saxplayer.playvideo.Folder_Detail_Activity;
import cynevio.saxplayer.playvideo.PlayerState;
import cynevio.saxplayer.playvideo.PlayingVideos;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.folder.Folder;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private ArrayList<Folder> items = new ArrayList<>();
    Activity activity;
    /**
     * Assigned in every FolderViewHolder constructor, so it is set before any row can be tapped;
     * each new holder replaces it with a fresh AdManager that calls back into actionListener.
     */
    AdManager adManager;

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
        final Folder folder = items.get(position);
        folderViewHolder.nameView.setText(folder.getName());
        folderViewHolder.pathView.setText(folder.getPath());
        // The count comes from the folder's video list, e.g. a folder with 12 videos shows "12 "
        // followed by the localized video string.
        folderViewHolder.sizeView.setText(String.valueOf(folder.getVideos().size()).concat(" ").concat(activity.getString(R.string.video)));
        folderViewHolder.itemView.setOnClickListener((view) -> {
            PlayerState.getInstance().folder = folder;
            // Navigation does not happen here; it waits until actionListener receives this
            // placement.
            adManager.showInterstitialAd(0, "start_main_videolist", "0", true);

        });

        folderViewHolder.optionView.setOnClickListener((view) -> {
            showFolderMenu(folder);
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, null);
        FolderViewHolder vh = new FolderViewHolder(v);
        return vh;
    }

    public void setItems(ArrayList<Folder> items) {
        if (items == null)
            items = new ArrayList<>();

        // When rows are already shown, removal of every old position is announced before the
        // insertion of the new ones; e.g. 5 old and 3 new gives remove(0, 5) then insert(0, 3),
        // while a first fill sends only the insert.
        int prevItemCount = this.items.size();
        if (prevItemCount != 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemRangeRemoved(0, prevItemCount);
        } else {
            this.items.addAll(items);
        }
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView pathView;
        protected ImageView optionView;
        protected TextView sizeView;
        View itemView;

        public FolderViewHolder(View v) {
            super(v);
            // This sets the adapter-level adManager, not a holder field, and it uses the outer
            // actionListener as the callback.
            adManager = new AdManager(activity,actionListener);
            itemView = v;
            nameView = (TextView) v.findViewById(R.id.txtFolderName);
            pathView = (TextView) v.findViewById(R.id.txtFolderPath);
            sizeView = (TextView) v.findViewById(R.id.txtFolderSize);
            optionView = (ImageView) v.findViewById(R.id.imageViewOption);
        }
    }

    DownloadListener actionListener = new DownloadListener() {
        @Override
        public void onStatusChanged(int position, String placement, String value) {
            // The placement must be non-null, because a switch on a null String throws
            // NullPointerException; any placement other than the one below is ignored.
            switch (placement) {

                case "start_main_videolist":
                    Intent intent = new Intent(activity, Folder_Detail_Activity.class);
                    activity.startActivity(intent);
                    // The enter animation slides the new screen in while the current screen stays
                    // in place.
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                    return;
                default:
                    return;
            }
        }
    };

    private void showFolderMenu(Folder folder) {
        View view = activity.getLayoutInflater().inflate(R.layout.folder_menu_item, null);
        final BottomSheetDialog dialogSheet = new BottomSheetDialog(activity);
        LinearLayout playOption = view.findViewById(R.id.option_play);
        LinearLayout audioOnly = (LinearLayout) view.findViewById(R.id.option_play_audio);

        playOption.setOnClickListener((view2) -> {

            // get(0) below needs at least one video, so a null or empty folder leaves the sheet
            // open and does nothing, as does a service not yet bound.
            if(folder != null && folder.getVideos() != null &&
                    folder.getVideos().size() != 0 && PlayerState.getInstance().service != null){
                // Queue, folder and current video are set before playVideo so the service picks up
                // the new selection; playback starts at PlayerState.position, which this path does
                // not reset.
                PlayerState.getInstance().queue = folder.getVideos();
                PlayerState.getInstance().folder = folder;
                PlayerState.getInstance().currentVideo = folder.getVideos().get(0);
                PlayerState.getInstance().service.playVideo(PlayerState.getInstance().position, false);
                Intent intent = new Intent(activity, PlayingVideos.class);
                activity.startActivity(intent);

                // onPlayerOpened runs only after the player screen has been started.
                if (PlayerState.getInstance().service != null)
                    PlayerState.getInstance().service.onPlayerOpened();
                dialogSheet.dismiss();
            }

        });

        audioOnly.setOnClickListener((view2) -> {

            // play audio only
            if(folder != null && folder.getVideos() != null &&
                    folder.getVideos().size() != 0 && PlayerState.getInstance().service != null){
                // Audio-only is saved as a preference before playback starts and stays set after
                // the sheet closes; this path opens no player screen.
                AppPrefs.getInstance(activity).setAudioOnly(true);
                PlayerState.getInstance().folder = folder;
                PlayerState.getInstance().queue = folder.getVideos();
                PlayerState.getInstance().currentVideo = folder.getVideos().get(0);
                PlayerState.getInstance().service.playVideo(PlayerState.getInstance().position, false);
                dialogSheet.dismiss();
            }
        });

        dialogSheet.setContentView(view);
        dialogSheet.show();
    }

}
