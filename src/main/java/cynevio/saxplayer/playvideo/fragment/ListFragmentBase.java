/*
 * Default no-op versions of the list actions, so a caller can invoke any of them on any subclass.
 * Each subclass overrides only what it supports, and getSelectedCount answers 0 otherwise.
 */
package cynevio.saxplayer.playvideo.fragment;

import cynevio.saxplayer.playvideo.Models.VideoItem;

import java.util.ArrayList;

public abstract class ListFragmentBase extends BaseFragment {


    public void setItems(ArrayList<VideoItem>items){

    }

    /**
     * Sort videos or folders by name (A → Z)
     */
    public void sortByName(){

    }
    public void sortByNameDesc(){
    }
    public void onOrientationChanged(int orientation){

    }
    public void sortByValueDesc(){

    }
    public void deleteSelected(){

    }
    public int getSelectedCount(){
        return 0;
    }
    public void playSelected(){

    }
    public void clearSelection() {

    }
    public void shareSelected(){

    }
}
