package cynevio.saxplayer.playvideo.Whatsapp.Util;

/**
 * Receives a tap on a status grid item: its position in the shown list and the list's type
 * ("image", "video" or "all"), which together name the file in MediaLists.
 */
public interface ItemClickListener {

    void onItemClick(int position, String type);
}
