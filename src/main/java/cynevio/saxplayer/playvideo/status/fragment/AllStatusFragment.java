/*
 * Shows every .jpg, .gif and .mp4 found anywhere under the /status/ folder of external storage in
 * a two-column grid, and opens ActivityShowItem with the clicked position and type when an item is
 * clicked. onCreateView scans the folder, stores the result in the shared MediaLists.allMedia
 * list, builds the views and attaches a StatusAdapter only if something was found. onResume scans
 * again and attaches a fresh adapter, so files added while the fragment was away appear on return.
 * Both scans run on the main thread, and onResume reads the statusDir that onCreateView set.
 */
package cynevio.saxplayer.playvideo.status.fragment;

import android.content.Intent;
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

public class AllStatusFragment extends Fragment {

    private String statusPath;
    /**
     * Set once in onCreateView and rescanned by every onResume.
     */
    private File statusDir;
    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    private MaterialTextView noDataText;
    private ProgressBar progressBar;
    private SettingsStore loader;
    private ItemClickListener itemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.whats_fragment, container, false);

        statusPath = Environment.getExternalStorageDirectory() + "/status/";
        statusDir = new File(statusPath);

        // The previous shared list is emptied in place before the reference is replaced, so any
        // adapter or screen still holding that list object sees it empty rather than stale.
        List<File> media = MediaLists.allMedia;
        media.clear();
        media = collectMedia(statusDir);
        MediaLists.allMedia = media;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_from_bottom);

        progressBar = v.findViewById(R.id.progressbar_fragment);
        recyclerView = v.findViewById(R.id.recyclerView_fragment);
        noDataText = v.findViewById(R.id.textView_noData_fragment);
        noDataText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutAnimation(controller);


        // set on item click listeners
        itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                startActivity(new Intent(getActivity(), ActivityShowItem.class)
                        .putExtra("position", position)
                        .putExtra("type", type));
            }
        };

        // get instance of loader
        loader = new SettingsStore(getActivity(), itemListener);

        // Built even when the list is empty, so onResume later finds adapter non-null; it is
        // attached to the grid only when there is something to show.
        adapter = new StatusAdapter(getActivity(), media, "all", loader);

        if (media.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);

        }

        return v;

    }

    // walks the directory tree breadth-first and collects images, gifs and videos
    private List<File> collectMedia(File statusDir) {
        // Declared outside the try, so files found before an exception are still returned; each
        // call yields a new ArrayList.
        List<File> list = new ArrayList<>();
        try {
            // listFiles returns null for a missing or unreadable folder. Arrays.asList then
            // throws, and the caught exception yields an empty list. A nested folder that cannot
            // be listed is skipped, and the walk goes on.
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
                    // Suffix tests are case-sensitive: clip.mp4 is kept, but clip.MP4 or
                    // photo.jpeg is not. The queue is first-in first-out, so files at one depth
                    // are added before files in deeper folders.
                    if (rootFile.getName().endsWith(".jpg") || rootFile.getName().endsWith(".gif") || rootFile.getName().endsWith(".mp4")) {
                        list.add(rootFile);
                    }
                }
            }

        } catch (Exception e) {
            Log.d("error", e.toString());
        }

        return list;
    }

    @Override
    public void onResume() {
        List<File> media = MediaLists.allMedia;
        media.clear();
        media = collectMedia(statusDir);
        MediaLists.allMedia = media;

        // Both fields are set in onCreateView; without them there is no grid state to update, and
        // only the shared list is refreshed.
        if (adapter != null && loader != null) {
            if (media.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                // The attached adapter's list was emptied in place above, so it is told of it.
                adapter.notifyDataSetChanged();

            } else {
                noDataText.setVisibility(View.GONE);
                // A new adapter is attached instead of notifying the old one, because the old
                // adapter was given the list object emptied above, while media now refers to the
                // freshly built list.
                adapter = new StatusAdapter(getActivity(), media, "all", loader);
                recyclerView.setAdapter(adapter);

            }

        }
        super.onResume();
    }
}
