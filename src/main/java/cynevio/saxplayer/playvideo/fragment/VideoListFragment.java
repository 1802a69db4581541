/*
 * Shows VideoItem entries in a RecyclerView and answers the ListFragmentBase hooks for sorting,
 * selection, playback, sharing and deletion. onCreateView sets a grid or list layout manager from
 * the orientation and the grid preference, creates the VideoAdapter, then loads items by host: a
 * device scan under StartActivity, or the PlayerState folder list under Folder_Detail_Activity.
 * The videos field keeps the order on screen, and each sort writes it back and rebinds the
 * adapter. PlayerState is shared with the rest of the app for history, folder, queue and the
 * playback service; selection lives in the adapter.
 */
package cynevio.saxplayer.playvideo.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.BaseMediaActivity;
import cynevio.saxplayer.playvideo.Folder_Detail_Activity;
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

import java.util.ArrayList;
import java.util.Collections;

import watch.hd.videoquality.invideos.playerapp.R;

public class VideoListFragment extends ListFragmentBase {
    RecyclerView recyclerView;
    /**
     * Display order. It starts empty, so sorts before a load do nothing; after a device load it is
     * the same object as PlayerState history.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    VideoAdapter adapter;
    /**
     * Only created when the host is StartActivity.
     */
    VideoLoader videoLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for the host to attach.
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // layout manager
        setLayoutColumns(getOrientation());

        // The item spacing is default_padding in pixels, with any fraction dropped by the cast.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.default_padding)));

        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Must come after the adapter is created, since both filling branches call
        // adapter.setItems.
        loadVideos();



        return view;
    }

    /**
     * Gives a Configuration ORIENTATION_* constant for setLayoutColumns.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Under StartActivity videos are loaded from the device. Under Folder_Detail_Activity the
     * folder's current list is reused. Under Search nothing is loaded.
     */
    private void loadVideos() {
        if (getActivity() instanceof StartActivity) {
            videoLoader = new VideoLoader(getActivity());
            videoLoader.load(new LoadCallback() {

                @Override
                public void onLoaded(ArrayList<VideoItem> items) {
                    videos = items;
                    // videos and history now share one list object, so an in-place duration sort
                    // also reorders history.
                    PlayerState.getInstance().history = videos;
                    adapter.setItems(items);
                }

                @Override
                public void onError(Exception e) {
                    // On failure only the stack trace is printed; the list keeps what it showed
                    // before.
                    e.printStackTrace();
                }
            });
        } else if (getActivity() instanceof Folder_Detail_Activity) {
            // PlayerState.folder is read without a check, so it must already be set when this host
            // opens the fragment.
            videos = PlayerState.getInstance().folder.getVideos();
            adapter.setItems(videos);
        }else if (getActivity() instanceof Search){

        }
    }

    /**
     * Sets the first layout manager: with isGridView on, 4 columns in landscape and 2 in portrait,
     * otherwise a vertical linear list. Hosts other than StartActivity and Folder_Detail_Activity,
     * or any other orientation value, get none from here. There is no rebind because the adapter
     * does not exist yet.
     */
    private void setLayoutColumns(int orientation) {

        if (getActivity() instanceof StartActivity || getActivity() instanceof Folder_Detail_Activity){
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
     * Bubble sort by getDuration, longest first, in place on videos, returning that same list.
     * Each pass sinks the shortest remaining item to the end, and equal durations stay in order.
     * Example: [2, 9, 4] becomes [9, 2, 4] at j=0, then [9, 4, 2] at j=1.
     */
    private ArrayList<VideoItem> sortVideosByValue() throws NumberFormatException {
        ArrayList<VideoItem> currentList = videos;
        // With zero or one item no pass runs, since size()-1 is at most 0.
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
     * The key is title then path, compared case-insensitively as text. Returns a new list.
     */
    private ArrayList<VideoItem> sortVideosByName(ArrayList<VideoItem> orignalList){
        ArrayList<VideoItem> sortedList = new ArrayList<>();
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < orignalList.size(); i++) {
            // The path after the title separates videos that share a title.
            tempList.add(orignalList.get(i).getTitle() + "_" + orignalList.get(i).getPath());
        }
        // Case is ignored, so "apple" sorts before "Beach".
        Collections.sort(tempList, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));
        for (int i = 0; i < tempList.size(); i++) {
            String sortedNamePath = tempList.get(i);
            // Sorted keys are matched back to items by rebuilding each item's key, n × n
            // comparisons. Example: keys "z_/1" and "M_/2" sort to "M_/2", "z_/1", giving the M
            // item then the z item.
            for(int j =0 ;j<orignalList.size();j++) {
                if (sortedNamePath.equals(orignalList.get(j).getTitle() + "_" + orignalList.get(j).getPath())){
                    sortedList.add(orignalList.get(j));
                }
            }
        }
        return sortedList;
    }



    @Override
    public void sortByName() {
        // The guard leaves the adapter alone when there is nothing to order.
        if (videos != null && videos.size() > 0) {

            ArrayList<VideoItem> sortedList = sortVideosByName(videos);
            // The new list replaces videos, so a shared history list keeps its old order.
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }


    private ArrayList<VideoItem> reverseVideosByName(ArrayList<VideoItem> orignalList){
        ArrayList<VideoItem> sortedList =  sortVideosByName(orignalList);
        // Example: ascending [A, b, c] becomes [c, b, A].
        Collections.reverse(sortedList);
        return sortedList;
    }



    @Override
    public void sortByValueDesc(){
        if (videos != null && videos.size() > 0) {

            ArrayList<VideoItem> sortedList = sortVideosByValue();
            // The returned list is videos itself, so this assignment keeps the same reference.
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }

    @Override
    public void sortByNameDesc() {
        if (videos != null && videos.size() > 0) {

            // A reversed new list replaces videos; history and the folder's list are not
            // reordered.
            ArrayList<VideoItem> sortedList = reverseVideosByName(videos);
            videos = sortedList;
            adapter.setItems(sortedList);
        }
    }

    @Override
    public void setItems(ArrayList<VideoItem> items) {
        // A null argument is ignored and the previous list stays.
        if (items == null) return;
        videos = items;
        // Needs PlayerState.folder to be set before this call.
        PlayerState.getInstance().folder.setVideos(items);
        PlayerState.getInstance().pendingFolderRefresh = true;

    }
    @Override
    public void deleteSelected(){
        // The adapter holds the selection, so deletion is handed to it.
        adapter.deleteSelectedVideos();
    }

    @Override
    public int getSelectedCount() {
        // Before onCreateView there is no adapter, so the count is 0.
        if (adapter == null) return 0;
        return adapter.getSelectedCount();
    }
    @Override
    public void playSelected() {
        // The queue and current video are set before prepare, which is given PlayerState's stored
        // position, not an index within the selection. While the popup is showing, the
        // host is cast to BaseMediaActivity to check the overlay permission instead. Nothing
        // happens while the service is not yet bound.
        ArrayList<VideoItem> selected = adapter.getSelectedItems();
        // An empty selection does nothing; the size check also makes selected.get(0) valid. The
        // adapter is used unchecked, so this must follow onCreateView.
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
    public void clearSelection() {
        // Clears the favorite flag on every video, then gives the same list to the adapter again
        // so the rows reflect it.
        for (VideoItem v : videos) {
            v.setFavorite(false);
        }
        adapter.setItems(videos);
    }
    @Override
    public void onOrientationChanged(int orientation) {
        // The orientation argument is expected to be a Configuration ORIENTATION_* constant.
        applyLayout(orientation);

    }
    @Override
    public void shareSelected(){
        // Both guards make sharing a no-op before the view is created or once the fragment has no
        // activity.
        if (adapter != null && getActivity() != null) {
            ArrayList<VideoItem> selected = adapter.getSelectedItems();
            AppUtils.shareVideos(getActivity(), selected);
        }
    }

    /**
     * Landscape gives a 4-column grid and portrait a 2-column grid when the grid preference is on;
     * otherwise a vertical list. Other values keep the current layout manager but still rebind.
     * Only StartActivity and Folder_Detail_Activity hosts are handled.
     */
    private void applyLayout(int orientation){
        if (getActivity() instanceof StartActivity || getActivity() instanceof Folder_Detail_Activity) {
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
            // After a possible layout manager swap, the adapter is handed the current videos order
            // again.
            adapter.setItems(videos);
        }
    }
}
