/*
 * Loads every video on the device, groups them into Folder entries with FolderUtils.groupByFolder
 * and shows them in a vertical RecyclerView list through FolderAdapter. The folders field holds
 * the displayed order: the name sorts build new lists, while the count sort reorders the existing
 * one, and each pushes its result to the adapter. Until the load callback delivers, folders is
 * null and every sort does nothing.
 */
package cynevio.saxplayer.playvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.Models.LoadCallback;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.Models.VideoLoader;
import cynevio.saxplayer.playvideo.PlayerState;
import cynevio.saxplayer.playvideo.SpacingItemDecoration;
import cynevio.saxplayer.playvideo.adapters.FolderAdapter;
import cynevio.saxplayer.playvideo.folder.Folder;
import cynevio.saxplayer.playvideo.folder.FolderUtils;
import cynevio.saxplayer.playvideo.ui_custom.WrapContLinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import watch.hd.videoquality.invideos.playerapp.R;

public class FragmentFolderList extends ListFragmentBase {

    RecyclerView recyclerView;
    FolderAdapter adapter;
    /**
     * Null until onLoaded runs; the sort guards rely on that.
     */
    ArrayList<Folder> folders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // layout manager
        setupLayoutManager();

        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.default_padding)));

        adapter = new FolderAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is set because the load callback calls adapter.setItems.
        loadFolders();



        return view;
    }



    private void loadFolders() {
        VideoLoader loader = new VideoLoader(getActivity());
        loader.load(new LoadCallback() {

            @Override
            public void onLoaded(ArrayList<VideoItem> items) {
                // The full, ungrouped video list is kept as history before grouping.
                PlayerState.getInstance().history = items;

                 folders = FolderUtils.groupByFolder(items);

                adapter.setItems(folders);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // On failure folders stays null, so the list stays empty and a short toast is
                // shown.
                Toast.makeText(getActivity(), R.string.videos_load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupLayoutManager() {
        // Always a vertical list; folders do not switch to a grid with orientation.
        recyclerView.setLayoutManager(new WrapContLinearLayout(getActivity(),LinearLayoutManager.VERTICAL,false));

    }



    @Override
    public void sortByName() {
        if (folders != null && folders.size() > 0) {

            ArrayList<Folder> sortedList = sortFoldersByName(folders);
            this.folders = sortedList;
            adapter.setItems(sortedList);
    }
        }

    /**
     * Sorts on a name_path key, case-insensitive, into a new list. Example: "music_/a" and
     * "Camera_/b" come out Camera then music.
     */
    private ArrayList<Folder> sortFoldersByName(ArrayList<Folder> orignalList){
        ArrayList<Folder> sortedList = new ArrayList<>();
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < orignalList.size(); i++) {
            tempList.add(orignalList.get(i).getName() + "_" + orignalList.get(i).getPath());
        }
        Collections.sort(tempList, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));
        for (int i = 0; i < tempList.size(); i++) {
            String sortedNamePath = tempList.get(i);
            for(int j =0 ;j<orignalList.size();j++) {
                // Each sorted key is matched back to its folder by rebuilding every folder's key.
                if (sortedNamePath.equals(orignalList.get(j).getName() + "_" + orignalList.get(j).getPath())){
                    sortedList.add(orignalList.get(j));
                }
            }
        }
        return sortedList;
    }


    /**
     * Bubble sort by number of videos, most first, done in place on folders. Example: counts [2,
     * 5, 3] become [5, 2, 3] after j=0, then [5, 3, 2] after j=1; equal counts keep their order.
     */
    private ArrayList<Folder> sortFoldersByCount(){
        ArrayList<Folder> currentList = folders;
        for(int i=0;i<currentList.size()-1;i++){
            for(int j =0;j<currentList.size()-1-i;j++){
                int count0 = currentList.get(j).getVideos().size();
                int count1 = currentList.get(j+1).getVideos().size();
                if (count0 < count1){
                    Collections.swap(currentList,j,j+1);
                }
            }
        }
        return currentList;
    }

    private ArrayList<Folder> reverseFoldersByName(ArrayList<Folder> orignalList){
        ArrayList<Folder> sortedList =  sortFoldersByName(orignalList);
        // Example: ascending [A, b, c] becomes [c, b, A].
        Collections.reverse(sortedList);
        return sortedList;
    }

    @Override
    public void sortByValueDesc(){
        if (folders != null && folders.size() > 0) {

            ArrayList<Folder> sortedList = sortFoldersByCount();
            // The count sort returns the same list object, so this assignment keeps the reference.
            this.folders = sortedList;
            adapter.setItems(sortedList);
        }
    }

    @Override
    public void sortByNameDesc() {
        if (folders != null && folders.size() > 0) {

            ArrayList<Folder> sortedList = reverseFoldersByName(folders);
            this.folders = sortedList;
            adapter.setItems(sortedList);
        }
    }


}
