/*
 * Contract for a music player that a screen drives: play a song within a song list, pause, toggle,
 * seek, skip forward or back, stop, and read its position, state and current song. Listeners added
 * here get prepare, progress and state events through PlaybackListener.
 */
package cynevio.saxplayer.playvideo.AudioPlayer.Audioplay;

import android.media.MediaPlayer;

import cynevio.saxplayer.playvideo.songs.core.Song;

import java.util.List;

public interface PlaybackController {
    void addListener(PlaybackListener listener);

    void removeListener(PlaybackListener listener);

    int getCurrentPosition();

    Song getCurrentSong();

    MediaPlayer getMediaPlayer();

    int getState();

    boolean hasCurrentSong();

    boolean isPlaying();

    void pause();

    void playPrevious();

    void playSong(Song song, List<Song> songs);

    void seekTo(int i);

    void skip(boolean forward);

    void startPlayback();

    void stop();

    void togglePlayPause();
}
