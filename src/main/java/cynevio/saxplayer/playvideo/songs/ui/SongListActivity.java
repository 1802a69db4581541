/*
 * Base screen that lists songs and lets the user select and delete them through a contextual
 * action mode. onCreate sets the layout, creates a SongAdapter and registers this activity as its
 * long-click, click and selection listener; loadSongs fills the adapter from SongLoader. A long
 * press starts the action mode, and each selection change either updates its title or ends it. The
 * delete action passes each selected song's file to FileDeleter before removing the song from the
 * adapter. Ending the action mode clears the selection and brings the toolbar back.
 */
package cynevio.saxplayer.playvideo.songs.ui;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import cynevio.saxplayer.playvideo.ViewIds;
import cynevio.saxplayer.playvideo.songs.core.FileDeleter;
import cynevio.saxplayer.playvideo.songs.core.Song;
import cynevio.saxplayer.playvideo.songs.core.SongAdapter;
import cynevio.saxplayer.playvideo.songs.core.SongLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

public abstract class SongListActivity extends AppCompatActivity
        implements ActionMode.Callback,
        SongAdapter.LongClickListener,
        SongAdapter.SelectionListener,
        SongAdapter.SongClickListener {

    private SongAdapter adapter;
    private List<Song> songs = new ArrayList<Song>();
    /**
     * Non-null only while an action mode is showing. onSongLongClick checks it so repeated long
     * presses do not start a second mode, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;

    private HashMap _$_findViewCache;

    /**
     * Needs the adapter to exist and the layout to be inflated first, so onCreate calls it after
     * setContentView and new SongAdapter.
     */
    private final void setupRecyclerView() {
        SongAdapter songAdapter = this.adapter;
        if (songAdapter != null) {
            songAdapter.setLongClickListener((SongAdapter.LongClickListener) this);
        }

        if (songAdapter != null) {
            songAdapter.setSelectionListener((SongAdapter.SelectionListener) this);
        }

        if (songAdapter != null) {
            songAdapter.setSongClickListener((SongAdapter.SongClickListener) this);
        }

        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.invalidateItemDecorations();
        }

    }


    /**
     * Caches findViewById results by id. A null result is stored but looked up again on the next
     * call, because any missing or null entry triggers a new lookup.
     */
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view;
        if (this._$_findViewCache.get(id) == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        view = (View) this._$_findViewCache.get(id);
        return view;
    }

    /**
     * Replaces the held list with a fresh load, so a second call (each service connection makes
     * one) does not list any song twice. The adapter then copies the whole list.
     */
    public final void loadSongs() {
        List<Song> songsList = SongLoader.INSTANCE.loadSongs(this);
        this.songs.clear();
        this.songs.addAll(songsList);
        if (this.adapter != null) {
            this.adapter.setSongs(this.songs);
        }
    }

    @Override
    public void onSongLongClick(int position) {
        if (this.actionMode == null) {
            this.actionMode = this.startActionMode(this);
        }
    }

    @Override
    public void onSelectionChanged(List<Song> selectedSongs) {
        Intrinsics.checkParameterIsNotNull(selectedSongs, "selectedSongs");
        // An empty selection ends the action mode and turns off the adapter's selection mode.
        // Otherwise the title shows the count; for example, 3 selected songs give "Delete 3
        // Songs".
        if (selectedSongs.isEmpty()) {
            ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }

            SongAdapter songAdapter = this.adapter;
            if (songAdapter != null) {
                songAdapter.clearSelection();
            }
        } else {
            String title = "Delete " + selectedSongs.size() + " Songs";
            ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.setTitle(title);
            }
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the delete menu item is handled here; any other item returns false and changes
        // nothing.
        if (item == null || item.getItemId() != R.id.action_delete) {
            return false;
        }

        SongAdapter songAdapter = this.adapter;
        List<Song> selected;
        if (songAdapter != null) {
            selected = songAdapter.getSelectedSongs();
        } else {
            selected = null;
        }

        if (selected != null) {
            // removeSong changes the adapter's song list, not this selection list, so the loop
            // keeps iterating over the selection while rows disappear.
            for (Song song : selected) {
                File file = new File(song.getPath());
                FileDeleter.INSTANCE.delete(this, file);
                songAdapter = this.adapter;
                if (songAdapter != null) {
                    songAdapter.removeSong(song);
                }
            }
        }

        // The count is read from the live selection before clearSelection below empties it. After
        // deleting 2 songs, the toast reads "Deleted 2 Songs".
        Toast.makeText(this,
                "Deleted " + (selected != null ? Integer.valueOf(selected.size()) : null) + " Songs", 0).show();
        if (mode != null) {
            mode.finish();
        }

        songAdapter = this.adapter;
        if (songAdapter != null) {
            songAdapter.clearSelection();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_activity);
        this.adapter = new SongAdapter();
        this.setupRecyclerView();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater;
        if (mode != null) {
            menuInflater = mode.getMenuInflater();
        } else {
            menuInflater = null;
        }

        if (menuInflater != null) {
            // A null menu with a non-null mode throws here, before anything is inflated.
            if (menu == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            menuInflater.inflate(R.menu.action_mode_menu, menu);
        }

        // The action mode bar takes the toolbar's place while songs are selected
        Toolbar toolbar = (Toolbar) this.findCachedView(ViewIds.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Called when the mode ends, including through mode.finish() in this class, so the
        // selection is cleared and the toolbar shown again.
        SongAdapter songAdapter = this.adapter;
        if (songAdapter != null) {
            songAdapter.clearSelection();
        }

        Toolbar toolbar = (Toolbar) this.findCachedView(ViewIds.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setVisibility(View.VISIBLE);
        // Resetting this lets the next long press start a new action mode.
        this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the platform the menu needs no update after it was created.
        return false;
    }
}
