/*
 * Callbacks that VideoListAdapter fires with the adapter position of a tapped or long-pressed
 * video row.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.view.View;

public interface VideoItemListener {
   void onItemClick(View view, int position);
   void onItemLongClick(View view,int position);
}
