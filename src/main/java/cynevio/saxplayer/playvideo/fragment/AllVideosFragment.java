/*
 * Shows VideoItem entries in a RecyclerView and answers the ListFragmentBase hooks for sorting,
 * selection, playback, sharing and deletion. onCreateView picks a grid or list layout from the
 * orientation and the grid preference, creates the VideoAdapter, then fills it according to the
 * host activity type. The videos field holds the order on screen: each sort replaces or reorders
 * it and pushes it to the adapter. PlayerState is the state shared with the rest of the app for
 * history, the current folder, the play queue and the bound service. Selection lives in the
 * adapter, so the selection methods need onCreateView to have run first.
 */
package cynevio.saxplayer.playvideo.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.AllVideoList;
import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.BaseMediaActivity;
import cynevio.saxplayer.playvideo.Models.LoadCallback;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.Models.VideoLoader;
import cynevio.saxplayer.playvideo.PlayerState;
import cynevio.saxplayer.playvideo.PlayingVideos;
import cynevio.saxplayer.playvideo.Search;
import cynevio.saxplayer.playvideo.SpacingItemDecoration;
import cynevio.saxplayer.playvideo.StartActivity;
import cynevio.saxplayer.playvideo.adapters.VideoAdapter;
import cynevio.saxplayer.playvideo.ui_custom.WrapContGridLayout;
import cynevio.saxplayer.playvideo.ui_custom.WrapContLinearLayout;
import cynevio.saxplayer.playvideo.videolistactivity;

import java.util.ArrayList;
import java.util.Collections;

import watch.hd.videoquality.invideos.playerapp.R;

public class AllVideosFragment extends ListFragmentBase {
    RecyclerView recyclerView;
    /**
     * Current display order. It starts empty, so a sort before any load does nothing; after a
     * device load it is the very list object stored as PlayerState history.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    VideoAdapter adapter;
    /**
     * Only created when the host is AllVideoList; otherwise it stays null.
     */
    VideoLoader videoLoader;
    ImageView backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host attaches it.
        View view = inflater.inflate(R.layout.video_list_frag, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // layout manager
        setVideoLayoutColumns(getVideoOrientation());

        // The spacing is the default_padding dimension in pixels; the int cast drops any fraction.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.default_padding)));

        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Must run after the adapter is created, because every loading branch that fills the list
        // calls adapter.setItems.
        loadAllVideos();

        backButton = view.findViewById(R.id.back);
        // The back arrow leads to onBackClicked.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        return view;
    }
    /**
     * Starts StartActivity with a plain intent and does not finish the current activity; the true
     * result reports the back action as handled to any caller that checks it.
     */
    public boolean onBackClicked() {
        // go back to the start screen
        Intent intent = new Intent(getContext(), StartActivity.class);
        startActivity(intent);
        return true;
    }


    /**
     * Returns one of the Configuration ORIENTATION_* constants, which setVideoLayoutColumns
     * compares against.
     */
    private int getVideoOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * AllVideoList loads from the device, videolistactivity reuses the folder's current list, and
     * Search loads nothing.
     */
    private void loadAllVideos() {
        // The host activity type alone decides where the list comes from.
        if (getActivity() instanceof AllVideoList) {
            videoLoader = new VideoLoader(getActivity());
            videoLoader.load(new LoadCallback() {

                @Override
                public void onLoaded(ArrayList<VideoItem> items) {
                    videos = items;
                    // videos and history now refer to the same list, so a later in-place duration
                    // sort also reorders history.
                    PlayerState.getInstance().history = videos;
                    adapter.setItems(items);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // On failure the list keeps whatever it showed before and only a short toast
                    // appears.
                    Toast.makeText(getActivity(), R.string.videos_load_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (getActivity() instanceof videolistactivity && PlayerState.getInstance().folder != null) {
            videos = PlayerState.getInstance().folder.getVideos();
            adapter.setItems(videos);
        }else if (getActivity() instanceof Search){

        }
    }

    /**
     * Sets the first layout manager: with isGridView on, 4 columns in landscape and 2 in portrait,
     * otherwise a vertical linear list. Hosts other than AllVideoList and videolistactivity, or an
     * orientation that is neither value, get no layout manager from here. It does not rebind the
     * adapter because it runs before the adapter exists.
     */
    private void setVideoLayoutColumns(int orientation) {

        if (getActivity() instanceof AllVideoList || getActivity() instanceof videolistactivity){
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (AppPrefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContGridLayout(getActivity(), 4));

                } else {
                    recyclerView.setLayoutManager(new WrapContLinearLayout(getActivity(), LinearLayoutManager.VERTICAL, false));

                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (AppPrefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContGridLayout(getActivity(), 2));

                } else {
                    recyclerView.setLayoutManager(new WrapContLinearLayout(getActivity(), LinearLayoutManager.VERTICAL, false));

                }
            }
        }


    }

    /**
     * Bubble sort by getDuration, longest first, done in place on videos and returning that same
     * list. Each pass sinks the shortest remaining item to the end; equal durations are never
     * swapped, so their relative order holds. Example: [3, 7, 5] gives j=0 swap to [7, 3, 5], then
     * j=1 swap to [7, 5, 3].
     */
    private ArrayList<VideoItem> sortAllVideosByValue() throws NumberFormatException {
        ArrayList<VideoItem> currentList = videos;
        // With zero or one item, size()-1 is at most 0, so no pass runs.
        for(int i=0;i<currentList.size()-1;i++){
            for(int j =0;j<currentList.size()-1-i;j++){
                float duration0 = currentList.get(j).getDuration();
                float duration1 = currentList.get(j+1).getDuration();
                if (duration0 < duration1){
                    Collections.swap(currentList,j,j+1);
                }
            }
        }
        return currentList;
    }

    /**
     * The key is title then path, case-insensitive and compared as text. The result is a new list
     * and the input is untouched.
     */
    private ArrayList<VideoItem> sortAllVideosByName(ArrayList<VideoItem> orignalList){
        ArrayList<VideoItem> sortedList = new ArrayList<>();
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < orignalList.size(); i++) {
            // Joining title and path lets two videos with the same title still be ordered by path.
            tempList.add(orignalList.get(i).getTitle() + "_" + orignalList.get(i).getPath());
        }
        // compareToIgnoreCase orders "Beach" before "apple"? No: it ignores case, so "apple" comes
        // before "Beach".
        Collections.sort(tempList, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));
        for (int i = 0; i < tempList.size(); i++) {
            String sortedNamePath = tempList.get(i);
            // Each sorted key is matched back to its item by rebuilding every item's key, n × n
            // comparisons. Example: keys "b_/x" and "A_/y" sort to "A_/y", "b_/x", giving the A
            // item then the b item.
            for(int j =0 ;j<orignalList.size();j++) {
                if (sortedNamePath.equals(orignalList.get(j).getTitle() + "_" + orignalList.get(j).getPath())){
                    sortedList.add(orignalList.get(j));
                }
            }
        }
        return sortedList;
    }


    @Override
    public void sortByValueDesc(){
        // The null and empty guard keeps the adapter untouched when there is nothing to order.
        if (videos != null && videos.size() > 0) {

            ArrayList<VideoItem> sortedList = sortAllVideosByValue();
            // For this sort the returned list is the same object as videos, so the assignment
            // keeps the reference.
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }

    @Override
    public void sortByNameDesc() {
        if (videos != null && videos.size() > 0) {

            // Gets a new list, so history and the folder's list keep their order.
            ArrayList<VideoItem> sortedList = reverseAllVideosByName(videos);
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }

    /**
     * Sorts by the title_path key into a new list, then reverses it.
     */
    private ArrayList<VideoItem> reverseAllVideosByName(ArrayList<VideoItem> orignalList){
        ArrayList<VideoItem> sortedList =  sortAllVideosByName(orignalList);
        // Example: ascending [A, b, c] becomes [c, b, A].
        Collections.reverse(sortedList);
        return sortedList;
    }
    /**
     * Stores the list, hands it to the folder and flags a pending folder refresh. The adapter
     * keeps its old items until something rebinds it.
     */
    @Override
    public void setItems(ArrayList<VideoItem> items) {
        // A null argument is ignored and the previous list stays.
        if (items == null) return;
        videos = items;
        // Needs PlayerState.folder to be set before this is called.
        PlayerState.getInstance().folder.setVideos(items);
        PlayerState.getInstance().pendingFolderRefresh = true;

    }
    @Override
    public void sortByName() {
        if (videos != null && videos.size() > 0) {

            // sortAllVideosByName builds a new list, so a shared history list keeps its old order.
            ArrayList<VideoItem> sortedList = sortAllVideosByName(videos);
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // The orientation argument is expected to be a Configuration ORIENTATION_* constant.
        applyVideoLayout(orientation);

    }
    @Override
    public void deleteSelected(){
        // The adapter holds the selection, so deletion is handed to it.
        adapter.deleteSelectedVideos();
    }
    @Override
    public void clearSelection() {
        // Clears the favorite flag on every video, then passes the same list to the adapter again
        // so its rows reflect the change.
        for (VideoItem v : videos) {
            v.setFavorite(false);
        }
        adapter.setItems(videos);
    }

    /**
     * Landscape gives a 4-column grid and portrait a 2-column grid when the grid preference is on;
     * otherwise a vertical list. Other values keep the current layout manager but still rebind the
     * adapter.
     */
    private void applyVideoLayout(int orientation){
        if (getActivity() instanceof AllVideoList || getActivity() instanceof videolistactivity) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!AppPrefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(
                            new WrapContLinearLayout(
                                    getActivity(),
                                    LinearLayoutManager.VERTICAL,
                                    false
                            )
                    );
                } else {
                    recyclerView.setLayoutManager(
                            new WrapContGridLayout(getActivity(), 4)
                    );
                }

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!AppPrefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(
                            new WrapContLinearLayout(
                                    getActivity(),
                                    LinearLayoutManager.VERTICAL,
                                    false
                            )
                    );
                } else {
                    recyclerView.setLayoutManager(
                            new WrapContGridLayout(getActivity(), 2)
                    );
                }
            }
            // After the layout manager is swapped, the adapter is handed the current videos order
            // again.
            adapter.setItems(videos);
        }
    }

    @Override
    public int getSelectedCount() {
        // Before onCreateView there is no adapter, so the count is 0.
        if (adapter == null) return 0;
        return adapter.getSelectedCount();
    }
    @Override
    public void playSelected() {
        // Prepare is given PlayerState's stored position, not an index within the selection. While
        // the popup is showing, the host is cast to BaseMediaActivity to check the overlay
        // permission instead. Nothing happens while the service is not yet bound.
        ArrayList<VideoItem> selected = adapter.getSelectedItems();
        // An empty selection does nothing; the size check also makes selected.get(0) valid. The
        // adapter is used without a null check, so this must follow onCreateView.
        if (selected.size() > 0) {
            if (getActivity() != null && PlayerState.getInstance().service != null){
                // queue the selection and start with its first item
                PlayerState.getInstance().queue = selected;
                PlayerState.getInstance().currentVideo = selected.get(0);

                if (!PlayerState.getInstance().isPopupShowing()) {
                    PlayerState.getInstance().service.prepare(PlayerState.getInstance().position,false);

                    Intent intent = new Intent(getActivity(), PlayingVideos.class);
                    getActivity().startActivity(intent);

                    if (PlayerState.getInstance().service != null) {
                        PlayerState.getInstance().service.start();
                    }
                }else{
                    ((BaseMediaActivity)getActivity()).checkOverlayPermission(getActivity(),true);
                }

            }
        }
    }
    @Override
    public void shareSelected(){
        // Both guards make this a no-op before the view is created or once the fragment has no
        // activity.
        if (adapter != null && getActivity() != null) {
            ArrayList<VideoItem> selected = adapter.getSelectedItems();
            AppUtils.shareVideos(getActivity(), selected);
        }
    }



}
