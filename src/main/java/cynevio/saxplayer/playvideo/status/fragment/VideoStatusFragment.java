/*
 * Finds .mp4 status videos under one or two .Statuses folders on external storage, picked by
 * loader.getStatusType(), and shows them in a two-column grid whose items open ActivityShowItem
 * with their position and type. onCreateView sets up the views and the click listener, then starts
 * VideoLoadTask. Its doInBackground scans off the main thread and stores the result in the shared
 * MediaLists.videos list, and a failure there sets the task's cancelled flag. onPostExecute then
 * shows the grid, or the no-data text when the list is empty or the scan failed, and hides the
 * progress bar.
 */
package cynevio.saxplayer.playvideo.status.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import cynevio.saxplayer.playvideo.Whatsapp.Util.ItemClickListener;
import cynevio.saxplayer.playvideo.Whatsapp.Util.MediaLists;
import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;
import cynevio.saxplayer.playvideo.Whatsapp.wctivity.ActivityShowItem;
import cynevio.saxplayer.playvideo.status.adapter.StatusAdapter;
import watch.hd.videoquality.invideos.playerapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoStatusFragment extends Fragment {

    /**
     * Written by the background task on each run; after case wball it names the second folder.
     */
    private String statusPath;
    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    private MaterialTextView noDataText;
    private ProgressBar progressBar;
    private SettingsStore loader;
    private LayoutAnimationController layoutAnimation;
    private ItemClickListener itemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.whats_fragment, container, false);

        itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                startActivity(new Intent(getActivity(), ActivityShowItem.class).putExtra("position", position).putExtra("type", type));
            }
        };

        // get instance of loader
        loader = new SettingsStore(getActivity(), itemListener);

        layoutAnimation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_from_bottom);

        progressBar = v.findViewById(R.id.progressbar_fragment);
        recyclerView = v.findViewById(R.id.recyclerView_fragment);
        noDataText = v.findViewById(R.id.textView_noData_fragment);
        noDataText.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Runs after loader and the views are assigned: execute calls onPreExecute at once on this
        // thread, which shows progressBar, and doInBackground reads loader.
        new VideoLoadTask().execute();

        return v;
    }

    // walks the directory tree breadth-first and collects mp4 videos
    private List<File> collectVideos(File statusDir) {
        // Kept outside the try so videos found before an exception are still returned. Each call
        // returns a new ArrayList, which case wball appends to.
        List<File> list = new ArrayList<>();
        try {
            // listFiles returns null for a missing folder, so the caught exception yields an empty
            // list. A nested folder that cannot be listed is skipped, and the walk goes on.
            File[] files = statusDir.listFiles();
            Queue<File> fileQueue = new LinkedList<>(Arrays.asList(files));

            while (!fileQueue.isEmpty()) {
                File rootFile = fileQueue.remove();
                if (rootFile.isDirectory()) {
                    File[] arrFiles = rootFile.listFiles();
                    if (arrFiles != null) {
                        List<File> folderFiles = Arrays.asList(arrFiles);
                        fileQueue.addAll(folderFiles);
                    }
                } else {
                    // Case-sensitive: clip.mp4 passes, while clip.MP4, clip.3gp and photo.jpg do
                    // not.
                    if (rootFile.getName().endsWith(".mp4")) {
                        list.add(rootFile);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
        return list;
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<String, String, String> {

        /**
         * Set true by the catch in doInBackground and read in onPostExecute, which AsyncTask runs
         * afterwards on the main thread.
         */
        boolean cancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<File> videos;

                // An unmatched type leaves MediaLists.videos untouched, so onPostExecute shows
                // whatever it held; a null type makes the switch throw, which sets cancelled.
                switch (loader.getStatusType()) {
                    case "w":
                        statusPath = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
                        File statusDir = new File(statusPath);
                        // Clearing the old list in place before replacing the reference means an
                        // adapter still holding it from an earlier run sees it empty.
                        videos = MediaLists.videos;
                        videos.clear();
                        videos = collectVideos(statusDir);
                        MediaLists.videos = videos;
                        break;

                    case "wb":
                        statusPath = Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses";
                        statusDir = new File(statusPath);
                        videos = MediaLists.videos;
                        videos.clear();
                        videos = collectVideos(statusDir);
                        MediaLists.videos = videos;
                        break;

                    // Fresh list from the case w folder, then the case wb folder's videos
                    // appended: 2 videos in the first and 4 in the second give 6 entries, with the
                    // first folder's 2 leading.
                    case "wball":
                        statusPath = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
                        statusDir = new File(statusPath);
                        videos = MediaLists.videos;
                        videos.clear();
                        videos = collectVideos(statusDir);
                        MediaLists.videos = videos;

                        statusPath = Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses";
                        statusDir = new File(statusPath);
                        videos = collectVideos(statusDir);
                        MediaLists.videos.addAll(videos);
                        break;
                }

            } catch (Exception e) {
                // Each collectVideos call catches its own errors, so this catch sees failures
                // outside the scans, such as from getStatusType or a null type in the switch.
                cancelled = true;
                Log.d("error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!cancelled) {
                // Also reached when no case matched and the list was already empty.
                if (MediaLists.videos.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                } else {
                    noDataText.setVisibility(View.GONE);
                    // The shared list object itself is passed, not a copy, so a later run clearing
                    // MediaLists.videos in place changes the list this adapter was given.
                    adapter = new StatusAdapter(getActivity(), MediaLists.videos, "video", loader);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutAnimation(layoutAnimation);
                }
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
            // Hides the bar whichever branch ran, including the failure branch that skips the size
            // check.
            progressBar.setVisibility(View.GONE);

            super.onPostExecute(s);
        }
    }
}
