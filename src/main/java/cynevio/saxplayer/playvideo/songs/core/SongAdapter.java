/*
 * Shows songs in a RecyclerView and turns taps into either playback clicks or multi-selection. A
 * long press on any row switches the adapter into selection mode. After that, each tap toggles the
 * row's song in selectedSongs and reports the new selection through SelectionListener, until
 * clearSelection switches the mode off. Rows are highlighted through setSelected when their song
 * is in the selection. The listeners are optional fields, and each event checks for null before
 * calling one.
 */
package cynevio.saxplayer.playvideo.songs.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

public final class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private LongClickListener longClickListener;
    /**
     * The live selection list. getSelectedSongs and SelectionListener hand out this same object,
     * so callers see later changes, and clearSelection empties it for them too.
     */
    private List<Song> selectedSongs;
    private List<Song> songs;
    private SongClickListener songClickListener;
    /**
     * True from the first long press until clearSelection; it decides whether a tap plays a song
     * or toggles its selection.
     */
    private boolean selectionMode;
    private SelectionListener selectionListener;

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    public SongAdapter() {
        this.songs = new ArrayList<Song>();
        this.selectedSongs = new ArrayList<Song>();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen until setSongs is called again.
     */
    public final void setSongs(List<Song> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        this.songs.clear();
        this.songs.addAll(songs);
        this.notifyDataSetChanged();
    }

    public final List<Song> getSelectedSongs() {
        return this.selectedSongs;
    }

    @Override
    public void onBindViewHolder(SongAdapter.SongViewHolder viewHolder,
                                 int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        Song song = this.songs.get(position);
        viewHolder.bind(song, position);
        // Matching uses Song.equals, so if the list holds two equal songs, selecting one
        // highlights both.
        viewHolder.getMainLayout().setSelected(this.selectedSongs.contains(song));
        // Both listeners capture this bind's position and song. Each notify call rebinds rows, so
        // the captured values are refreshed after the list changes.
        viewHolder.getMainLayout().setOnLongClickListener((new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                LongClickListener longClickListener = SongAdapter.this.longClickListener;
                if (longClickListener != null) {
                    longClickListener.onSongLongClick(position);
                }

                // Returning false leaves the long press unconsumed, so the platform still delivers
                // a click on release. Because selectionMode is already true by then, that click
                // adds the pressed song to the selection.
                if (SongAdapter.this.selectionMode) {
                    return false;
                } else {
                    SongAdapter.this.selectionMode = true;
                    return false;
                }
            }
        }));
        viewHolder.getMainLayout().setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (!SongAdapter.this.selectionMode) {
                    SongClickListener songClickListener = SongAdapter.this.songClickListener;
                    if (songClickListener != null) {
                        songClickListener.onSongClick(song);
                    }

                } else {
                    // An already selected song is removed, otherwise it is added, and the listener
                    // receives the updated list either way. notifyItemChanged then rebinds just
                    // this row to refresh its highlight.
                    if (SongAdapter.this.selectedSongs.contains(song)) {
                        SongAdapter.this.selectedSongs.remove(song);
                        SelectionListener selectionListener = SongAdapter.this.selectionListener;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(SongAdapter.this.getSelectedSongs());
                        }
                    } else {
                        SongAdapter.this.selectedSongs.add(song);
                        SelectionListener selectionListener = SongAdapter.this.selectionListener;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(SongAdapter.this.getSelectedSongs());
                        }
                    }

                    SongAdapter.this.notifyItemChanged(position);
                }
            }
        }));
    }

    @Override
    public SongAdapter.SongViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                         int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(view\u2026o_item, viewGroup, false)");
        return new SongAdapter.SongViewHolder(view);
    }

    /**
     * Ends selection mode and empties the selection, then rebinds every row so no highlight is
     * left behind.
     */
    public final void clearSelection() {
        this.selectionMode = false;
        this.selectedSongs.clear();
        this.notifyDataSetChanged();
    }

    public final void setLongClickListener(LongClickListener longClick) {
        Intrinsics.checkParameterIsNotNull(longClick, "longClick");
        this.longClickListener = longClick;
    }

    public final void setSongClickListener(SongClickListener songClick) {
        Intrinsics.checkParameterIsNotNull(songClick, "songClick");
        this.songClickListener = songClick;
    }

    public final void setSelectionListener(SelectionListener selection) {
        Intrinsics.checkParameterIsNotNull(selection, "selection");
        this.selectionListener = selection;
    }

    /**
     * Removes the first song equal to the given one and rebinds all rows, which also refreshes the
     * positions captured by the click listeners.
     */
    public final void removeSong(Song song) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        this.songs.remove(song);
        this.notifyDataSetChanged();
    }

    public interface SongClickListener {
        void onSongClick(Song song);
    }

    public interface LongClickListener {
        void onSongLongClick(int position);
    }

    public interface SelectionListener {
        void onSelectionChanged(List<Song> selectedSongs);
    }

    /**
     * Keeps the title, artist and clickable root views of one row, looked up once when the row is
     * created.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView artistView;
        private final ConstraintLayout mainLayout;

        /**
         * Only sets the text. The selection highlight and click handlers are applied by
         * onBindViewHolder after this call.
         */
        public final void bind(Song song, int position) {
            Intrinsics.checkParameterIsNotNull(song, "song");
            this.titleView.setText((CharSequence) song.getTitle());
            this.artistView.setText((CharSequence) song.getArtistName());
        }

        public final ConstraintLayout getMainLayout() {
            return this.mainLayout;
        }

        public SongViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View view = itemView.findViewById(R.id.textViewSongTitle);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.textViewSongTitle)");
            this.titleView = (TextView) view;
            view = itemView.findViewById(R.id.textViewArtistName);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.textViewArtistName)");
            this.artistView = (TextView) view;
            view = itemView.findViewById(R.id.mainConstraint);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.mainConstraint)");
            this.mainLayout = (ConstraintLayout) view;
        }
    }

}
