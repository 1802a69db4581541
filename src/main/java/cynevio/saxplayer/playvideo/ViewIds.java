package cynevio.saxplayer.playvideo;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The ids of the views the song screens (SongListActivity, AudioActivity) look up in
 * R.layout.audio_activity.
 */
public final class ViewIds {
    public static final int recyclerView = R.id.recyclerView;
    public static final int toolbar = R.id.toolbar;
    public static final int imageViewControl = R.id.imageViewControl;

    private ViewIds() {
    }
}
