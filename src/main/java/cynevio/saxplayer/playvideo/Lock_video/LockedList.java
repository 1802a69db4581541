/*
 * Shows the videos kept in the stored private list as list rows or a three-column grid, and lets
 * the user unlock, delete, share or inspect them, one at a time through an options sheet or
 * several at once in a selection mode. onCreate finds the views, reads the stored private list and
 * builds VideoItem rows and the adapter from it. Unlocking renames a file back to its name without
 * the first character; the file's volume decides whether java.io.File or a persisted document-tree
 * grant does the work. Deletes try File first and fall back to the tree. When no grant exists, the
 * static pending flags record whether a delete or a move waits, and onActivityResult resumes it
 * once the user picks the tree. selectedVideos is shared by selection, delete, unlock and the
 * resumed work.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cynevio.saxplayer.playvideo.ads.AdManager;
import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Takes three kinds of callback: popup menu items, row taps and checkbox changes from the adapter,
 * and choices from the options sheet.
 */
public class LockedList extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, VideoItemListener, VideoOptionsSheet.BottomSheetListener {
    /**
     * These are static, so they live as long as the class, not the activity instance. deleteFile
     * and deleteOnSdcard set videoDeleted when any delete in a run succeeds, and deleteVideos and
     * onPermissionGranted read it and clear it. The two pending flags are set just before the
     * SD-card dialog is shown and are consumed by onPermissionGranted.
     */
    public static boolean videoDeleted = false, pendingSdcardDelete = false, pendingSdcardMove = false;
    /**
     * A Boolean flag to specify whether the currently pressed gallery elements are to be unlocked or not.
     */
    public static boolean pendingUnlockSelect = false;
    /**
     * A {@link ExternalStorageHelper} instance to resolve uri permission
     * on external storage or removable SD cards' directories
     */
    private ExternalStorageHelper permissionHelper;
    /**
     * detectSdcardRoot sets sdcardId only when more than one storage exists; otherwise it stays
     * null, equalsIgnoreCase(null) returns false, and every file is routed as internal.
     * currentFolderName holds the last result of getFolderName, which returns that result again if
     * canonicalising a later path throws.
     */
    private String sdcardId, currentFolderName;
    /**
     * Set by each unhide or SD-card rename as a side effect. unhideVideos reads it right after
     * unhideFile to scan the new path, so no other rename may run between the two calls.
     */
    private File renamedFile;
    /**
     * Dialog asking the user to grant access to the SD card
     */
    public AlertDialog sdcardDialog;
    private ImageView backButton,
            actionMoreButton,
            actionCloseButton,
            actionDeleteButton,
            unlockMultipleButton,
            moreButton;
    /**
     * A variable for {@link ImageView}
     */
    public ImageView viewToggleButton;
    /**
     * Rebuilt each time list mode is chosen, whether at start-up or by the toggle.
     */
    public LinearLayoutManager linearLayoutManager;
    /**
     * A custom {@link RecyclerView.Adapter} to populate the recycler view
     */
    public VideoListAdapter adapter;
    /**
     * loadVideos appends the loader items' names here without clearing it first.
     */
    private ArrayList<String> existingPaths;
    /**
     * An {@link ArrayList} of class {@link VideoItem}. It defines the list of videos to be displayed in recyclerView
     */
    private ArrayList<VideoItem> videoList, cachedVideos, unlockedList, sdcardVideos, internalVideos;
    /**
     * The checked videos; VideoListAdapter reads it to show a rebound row's box as checked.
     */
    ArrayList<VideoItem> selectedVideos;
    private ArrayList<String> knownNames;
    /**
     * An {@link ArrayList} of class {@link VideoItem}. It holds the stored private videos
     */
    private ArrayList<VideoItem> privateVideos;
    /**
     * pendingPath is the path deleteWithPermission hands to the tree. pendingPositions holds the
     * indexes in selectedVideos of the deletes that onPermissionGranted resumes after the tree grant.
     */
    private String pendingPath, folderPath;
    /**
     * A variable for {@link RecyclerView}
     */
    public RecyclerView recyclerView;
    /**
     * deleteVideos clears it at the start of each run, and deleteFile appends every selectedVideos
     * index whose plain File delete failed.
     */
    private ArrayList<Integer> pendingPositions;
    /**
     * Shown in place of toolbarBar while the selection mode is active.
     */
    private RelativeLayout actionModeBar;
    /**
     * A {@link AppPreferences} object which stores the private video list, the view mode and the granted tree uri
     */
    public AppPreferences videoStore;
    private TextView selectedCountText, titleText;
    /**
     * A {@link VideoLoader} instance to load videos
     */
    private VideoLoader videoLoader;
    /**
     * Counts the boxes checked since the last exitActionMode, which resets it to 0.
     * updateSelectedCount shows it.
     */
    private int selectionCount = 0;
    private AppUtils fileUtils;
    private RelativeLayout toolbarBar;
    /**
     * True from enterActionMode until exitActionMode; both methods rebind every row after changing
     * it.
     */
    public boolean actionModeActive = false;
    private Toolbar toolbar;

    /**
     * Loads a banner into adLayout once, in onCreate.
     */
    AdManager adManager;

    LinearLayout adLayout;

    /**
     * Read once from the stored view mode in initFields: 1 means grid and 0 means list. With any
     * other value setupRecyclerView returns without attaching an adapter.
     */
    private int viewMode;
    /**
     * Kept in a field so the dialog's own Cancel listener can dismiss it.
     */
    public AlertDialog actionDialog;

    /**
     * Both buttons end by dismissing the dialog. Yes first starts the tree picker; Cancel shows a
     * toast, and the pending flag stays set until a later grant or a new run resets it.
     */
    private void showSdcardDialog() {
        try {
            View view = getLayoutInflater().inflate(R.layout.sdcard_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView yesButton = view.findViewById(R.id.tv_sdcard_hint_yes), cancelButton = view.findViewById(R.id.tv_sdcard_hint_cancel);

            builder.setView(view);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's result arrives in onActivityResult, which resumes whichever
                    // delete or move the pending flags name.
                    openDocumentTree();
                    sdcardDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sdcardDialog.dismiss();
                    Toast.makeText(LockedList.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            });
            // The click listeners read sdcardDialog, and it is assigned here before the dialog is
            // shown, so it is set before any click can arrive.
            sdcardDialog = builder.create();
            sdcardDialog.show();
            // The window exists once the dialog is shown, and its background is then made
            // transparent.
            sdcardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * DocumentFile.renameTo takes a display name, not a path, so only the name of renamedFile is
     * used. On success the adapter is rebuilt, in the stored view mode, over the shortened videoList
     * and the new list is stored as the private list.
     */
    private void unlockOnSdcard(File file, DocumentFile documentFile, String path, int position, ArrayList<VideoItem> hiddenVideos) {
        try {
            // substring(1) drops the first character of the name, so a name such as .clip.mp4
            // becomes clip.mp4 in the same directory.
            String parentPath = file.getParent(), expectedName = file.getName().substring(1);
            renamedFile = new File(parentPath, "" + expectedName);

            // When renameTo returns false nothing else changes and no message is shown.
            if (documentFile.renameTo(renamedFile.getName())) {
                fileUtils.scanMediaFile(renamedFile.getAbsolutePath(), this);
                // The row removed is the item at position in hiddenVideos, so the caller's index
                // must refer to that list, as moveVideosOnSdcard's does.
                videoList.remove(hiddenVideos.get(position));
                // The store is written first, and privateVideos is then read back from it, so the
                // in-memory private list matches what was saved.
                videoStore.setPrivateVideoList(videoList);
                loadPrivateVideos();

                // A stored 1 passes false (grid) and a stored 0 passes true (list), the same
                // mapping setupRecyclerView uses.
                adapter = new VideoListAdapter(videoList, this, videoStore.getGridView() != 1);
                recyclerView.setItemViewCacheSize(videoList.size());
                recyclerView.setAdapter(adapter);
                adapter.setItemListener(this);
                adapter.notifyDataSetChanged();

                AppUtils.showSnackbar(this, recyclerView, "Video is unlock");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Only the first persisted grant is used. Without any grant, pendingSdcardMove makes the tree
     * picker result resume the move, in place of a delete asked for earlier. That resumed move
     * works on selectedVideos, not on this argument.
     */
    private void prepareSdcardUnlock(ArrayList<VideoItem> videos) {
        try {
            List<UriPermission> persistedUris = getContentResolver().getPersistedUriPermissions();
            // An empty list of persisted grants means no tree was ever granted, so the user is
            // asked for one.
            if (persistedUris.size() <= 0) {
                pendingSdcardMove = true;
                pendingSdcardDelete = false;
                showSdcardDialog();
            } else {
                // This grant is used without checking it against the stored tree, unlike
                // deleteWithPermission, which checks with hasSavedPermission.
                Uri uri = persistedUris.get(0).getUri();
                moveVideosOnSdcard(videos, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Routes the whole list by the first item's volume, taken from its path as
     * unlockSplitByLocation does, so a file at a volume root is routed too.
     */
    private void unlockSelected(ArrayList<VideoItem> videoList) {
        // With a null or empty list the method returns without doing anything.
        if (videoList == null || videoList.isEmpty()) return;

        // folderPath records the parent directory of the first item.
        folderPath = String.valueOf(new File(videoList.get(0).getPath()).getParentFile());
        // For /storage/1A2B-3C4D/Movies/.clip.mp4 the canonical parent splits into "", storage,
        // 1A2B-3C4D, Movies, and getFolderName returns 1A2B-3C4D, which is then compared with
        // sdcardId.
        String folderName = getFolderName(videoList.get(0).getPath());

        if (folderName.equalsIgnoreCase(sdcardId))
            prepareSdcardUnlock(videoList);
        else unhideVideos(videoList);

    }


    /**
     * Splits the selection by volume, using the same getFolderName test as unlockSelected.
     * Internal files are renamed at once, and the card's files then go through the tree grant.
     * Both shared lists are cleared first, so items from an earlier call do not carry over.
     */
    private void unlockSplitByLocation(ArrayList<VideoItem> videoList) {
        sdcardVideos.clear();
        internalVideos.clear();

        for (int i = 0; i < videoList.size(); i++) {
            String folderName = getFolderName(videoList.get(i).getPath());
            if (folderName.equalsIgnoreCase(sdcardId)) {
                sdcardVideos.add(videoList.get(i));
            } else {
                internalVideos.add(videoList.get(i));
            }
        }

        if (internalVideos != null && !internalVideos.isEmpty()) {
            unhideVideos(internalVideos);
        }

        if (sdcardVideos != null && !sdcardVideos.isEmpty()) {
            prepareSdcardUnlock(sdcardVideos);
        }
    }


    /**
     * Resolves each item inside the granted tree and renames it with unlockOnSdcard. Items that
     * cannot be resolved are skipped without any message.
     */
    private void moveVideosOnSdcard(ArrayList<VideoItem> videoLists, Uri uri) {
        for (int i = 0; i < videoLists.size(); i++) {
            try {
                // The tree root is rebuilt for each item because the walk below overwrites
                // document as it descends.
                DocumentFile document = DocumentFile.fromTreeUri(this, uri);

                File hiddenFile = new File(videoLists.get(i).getPath());
                Integer.parseInt(String.valueOf(videoLists.get(i).getId()));
                // For /storage/1A2B-3C4D/Movies/.clip.mp4 the parts are "", storage, 1A2B-3C4D,
                // Movies, .clip.mp4. Starting at index 3 the walk visits Movies and then
                // .clip.mp4. This assumes the tree is the volume root, which onActivityResult
                // requires before it persists a grant.
                String[] sdcardFilePathParts = hiddenFile.getPath().split("\\/");

                // Walk down from the tree root, skipping the /storage/<volume> prefix
                for (int j = 3; j < sdcardFilePathParts.length; j++)
                    if (document != null)
                        document = document.findFile(sdcardFilePathParts[j]);

                if (document != null) {
                    // Passes the index and the whole list so unlockOnSdcard can remove
                    // videoLists.get(i) from the rows.
                    unlockOnSdcard(new File(videoLists.get(i).getPath()), document, videoLists.get(i).getPath(), i, videoLists);
                }
            } catch (NumberFormatException e) {
                // The id parse above throws on a non-numeric id; the loop then stops, and any
                // later items stay locked.
                e.printStackTrace();
                showError();
                break;
            }
        }
    }


    /**
     * Uses the same naming rule as unlockOnSdcard and sets renamedFile as a side effect.
     * File.renameTo reports failure by returning false, not by throwing.
     */
    private boolean unhideFile(File file) {
        String parentPath = file.getParent(), expectedName = file.getName().substring(1);
        renamedFile = new File(parentPath, "" + expectedName);
        return file.renameTo(renamedFile);
    }

    /**
     * position indexes selectedVideos, not privateVideos. Each private entry whose path equals
     * that selected path, ignoring case, is removed. An exception shows an error and stops the
     * scan.
     */
    private void removeFromPrivateList(int position) {
        for (int i = 0; i < privateVideos.size(); i++) {
            try {
                if (privateVideos.get(i).getPath().equalsIgnoreCase(selectedVideos.get(position).getPath())) {
                    privateVideos.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                break;
            }
        }
    }


    /**
     * cachedVideos is created in findViews, so findViews must run before loadVideos reaches this
     * call.
     */
    private void addToCache(ArrayList<VideoItem> videoLists) {
        try {
            cachedVideos.addAll(videoLists);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Toggle rule: when adapter.toggleListMode() is true the list layout is used and 0 is stored;
     * otherwise a three-column grid is used and 1 is stored. initFields reads this stored value
     * back as viewMode.
     */
    private void setupActionListeners() {

        try {
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The empty check comes before any use of adapter, which setupRecyclerView
                    // leaves unset when there are no videos.
                    if (videoList.isEmpty()) {
                        AppUtils.showToast(LockedList.this, "No Folder available");
                        return;
                    }
                    if (adapter.toggleListMode()) {
                        // Turns type 4 cells back into type 1 rows before the adapter rebinds, so
                        // rows pick up the list layout.
                        useListRows();
                        videoStore.setGridView(0);
                        LockedList.this.viewToggleButton.setImageResource(R.drawable.ic_view_list);
                        LockedList.this.linearLayoutManager = new LinearLayoutManager(LockedList.this);
                        LockedList.this.recyclerView.setLayoutManager(LockedList.this.linearLayoutManager);
                        LockedList.this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        useGridCells();
                        videoStore.setGridView(1);
                        LockedList.this.viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                        // Three columns, where view types 2 and 3 take all three spans and every
                        // other type takes one. Three type 4 cells therefore share one grid row,
                        // and a type 2 item fills a row alone.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(LockedList.this, 3);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = LockedList.this.adapter.getItemViewType(position);
                                if (viewType == 2 || viewType == 3) {
                                    return 3;
                                }
                                return 1;
                            }
                        });
                        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        LockedList.this.recyclerView.setLayoutManager(gridLayoutManager);
                        LockedList.this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                    // Rebinds every item so the view types changed above take effect.
                    LockedList.this.adapter.notifyDataSetChanged();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            actionMoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LockedList.this.showPopUp(v);
                }
            });
            actionDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The false flag selects the multi-select delete, so deleteVideos ignores the
                    // 0 passed as position.
                    LockedList.this.showDeleteDialog(false, 0);
                }
            });
            actionCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LockedList.this.exitActionMode();
                }
            });
            unlockMultipleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // pendingUnlockSelect is normally false here, so unlockVideo takes the
                    // selection path and ignores the 0.
                    LockedList.this.showUnlockDialog(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Builds videoList from privateVideos, so loadPrivateVideos must run first. When the loader
     * returns no items, each private entry becomes a row with its stored name, path and id.
     * Otherwise each private path is compared with the loader items' getName() values; a match
     * copies that item's duration, size and id, a loaded name that no item matches skips the
     * entry, and a path absent from the names gets a row with zero size and duration.
     */
    private void loadVideos() {
        videoList.clear();
        videoLoader = new VideoLoader(this);

        for (int i = 0; i < videoLoader.getVideos().size(); i++) {
            String name = videoLoader.getVideos().get(i).getName();
            existingPaths.add(name);
        }

        if (existingPaths.isEmpty()) {
            if (privateVideos != null && !privateVideos.isEmpty()) {
                for (int j = 0; j < privateVideos.size(); j++) {
                    VideoItem video = new VideoItem();
                    video.setName(privateVideos.get(j).getName());
                    video.setPath(privateVideos.get(j).getPath());
                    video.setIdString(String.valueOf(privateVideos.get(j).getId()));
                    // Type 1 is the list row; setupRecyclerView turns it into type 4 when the grid
                    // is used.
                    video.setViewType(1);
                    videoList.add(video);
                }
            }
        } else if (privateVideos != null && !privateVideos.isEmpty()) {
            for (int j = 0; j < privateVideos.size(); j++) {
                VideoItem video = null;

                if (existingPaths.contains(privateVideos.get(j).getPath())) {
                    for (VideoItem it : videoLoader.getVideos()) {
                        String path = it.getName();
                        if (path != null && path.equals(privateVideos.get(j).getPath())) {
                            video = new VideoItem();
                            video.setDuration(it.getDuration());
                            video.setName(it.getName());
                            video.setId(it.getId());
                            video.setSize(it.getSize());
                            video.setPath(privateVideos.get(j).getPath());
                            video.setIdString(String.valueOf(privateVideos.get(j).getId()));
                            break;
                        }
                    }
                    // No loaded entry matches this private video
                    if (video == null) continue;
                } else {
                    video = new VideoItem();
                    video.setName(privateVideos.get(j).getName());
                    video.setSize(0);
                    video.setPath(privateVideos.get(j).getPath());
                    video.setIdString(String.valueOf(privateVideos.get(j).getId()));
                    video.setDuration(0);
                }
                video.setViewType(1);
                videoList.add(video);
            }
        }

        // Copies the finished rows into cachedVideos.
        addToCache(videoList);
        for (int i = 0; i < videoList.size(); i++) {
        }

        for (int i = 0; i < videoLoader.getVideos().size(); i++) {
            String name = videoLoader.getVideos().get(i).getName();
            knownNames.contains(name);
        }
    }

    /**
     * Directories are skipped. When File.delete fails, the delete is retried through the persisted
     * document tree. pendingPositions keeps the index so a delete resumed after the permission
     * dialog removes the right entry.
     */
    private void deleteFile(String path, int position) {
        try {
            File hiddenFile = new File(path);

            // A directory is left alone and nothing is reported.
            if (!hiddenFile.isDirectory()) {
                boolean isDeleted = hiddenFile.delete();
                // A failed File.delete records the index and retries through the document tree.
                if (isDeleted) {
                    // Only the in-memory private list changes here; deleteVideos saves it once
                    // after the whole loop when videoDeleted is set.
                    removeFromPrivateList(position);
                    fileUtils.scanMediaFile(path, this);
                    videoDeleted = true;
                } else {
                    pendingPositions.add(position);
                    deleteWithPermission(path, position);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * pendingSdcardDelete is set by deleteWithPermission, so this first branch resumes the deletes
     * kept in pendingPositions. Each flag is cleared before the work runs, so a
     * later grant does not repeat it.
     */
    private void onPermissionGranted(Uri uri) {
        if (pendingSdcardDelete) {
            pendingSdcardDelete = false;
            for (int position : pendingPositions)
                deleteOnSdcard(this, uri, selectedVideos.get(position).getPath(), position);
            // videoDeleted is set when any resumed delete succeeds. The private list is then
            // saved, and the rows named by the pending indexes are removed from videoList before
            // the adapter rebinds.
            if (videoDeleted) {
                videoDeleted = false;
                videoStore.setPrivateVideoList(privateVideos);
                for (int position : pendingPositions) videoList.remove(selectedVideos.get(position));
                adapter.notifyDataSetChanged();
                AppUtils.showSnackbar(this, recyclerView, "Video is deleted");
            }
        } else if (pendingSdcardMove) {
            pendingSdcardMove = false;
            moveVideosOnSdcard(selectedVideos, uri);
        }
    }


    /**
     * Each success records the item, scans the new path, drops the row from videoList, saves the
     * remaining videoList as the private list, reloads privateVideos and shows a snackbar. These
     * steps run once per unlocked file, not once per call. A failed rename skips only that file.
     */
    private void unhideVideos(ArrayList<VideoItem> videoLists) {
        try {
            unlockedList.clear();
            for (int i = 0; i < videoLists.size(); i++) {
                File hiddenFile = new File(videoLists.get(i).getPath());

                if (unhideFile(hiddenFile)) {
                    unlockedList.add(videoLists.get(i));
                    fileUtils.scanMediaFile(renamedFile.getAbsolutePath(), this);
                    videoList.remove(videoLists.get(i));
                    videoStore.setPrivateVideoList(videoList);
                    loadPrivateVideos();

                   // The runnable gets the shared unlockedList itself, so when it runs a second
                   // later it reads the list's contents at that time, not at posting time.
                   refreshListDelayed(unlockedList);
                    AppUtils.showSnackbar(this, recyclerView, "Video is unlock");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * If the first persisted grant does not match the stored tree, nothing is deleted and no
     * dialog is shown. With no grant at all, the SD-card dialog asks once for one, for all the
     * deletes of this run kept in pendingPositions.
     */
    private void deleteWithPermission(String filePath, int position) {

        try {
            pendingPath = filePath;
            List<UriPermission> persistedUris = getContentResolver().getPersistedUriPermissions();
            if (persistedUris.size() <= 0) {
                // deleteVideos clears pendingSdcardDelete before its loop, so only the first
                // failed delete of a run shows the dialog; later failures only keep the flags set.
                if (!pendingSdcardDelete) showSdcardDialog();
                pendingSdcardDelete = true;
                pendingSdcardMove = false;
            } else {
                // Deletes only when the first grant matches the tree string stored by
                // persistUriPermission.
                if (hasSavedPermission(persistedUris)) {
                    Uri uri = persistedUris.get(0).getUri();
                    deleteOnSdcard(this, uri, pendingPath, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }

    }

    /**
     * Opens the popup with the toolbar menu; showPopUp picks that menu from this button's id.
     */
    private void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LockedList.this.showPopUp(v);
            }
        });
    }

    /**
     * Replaces privateVideos with a fresh read from the store. The unlock paths call it after each
     * store write.
     */
    private void loadPrivateVideos() {
        privateVideos = videoStore.getPrivateVideoList();
    }

    /**
     * Creates the shared lists, the store and the helpers, and must run before loadPrivateVideos
     * and loadVideos use them. viewMode is read only here.
     */
    private void initFields() {
        videoStore = new AppPreferences(this);
        knownNames = new ArrayList<>();
        existingPaths = new ArrayList<>();
        videoList = new ArrayList<>();
        privateVideos = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        fileUtils = new AppUtils();
        pendingPositions = new ArrayList<>();
        new ArrayList<>();
        sdcardVideos = new ArrayList<>();
        internalVideos = new ArrayList<>();
        permissionHelper = new ExternalStorageHelper();
        unlockedList = new ArrayList<>();
        viewMode = videoStore.getGridView();
    }

    /**
     * titleText is looked up in findViews, so that method must run first.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_videoListPrivate);
        setSupportActionBar(toolbar);
        titleText.setText(R.string.private_video);
    }

    /**
     * Runs first in onCreate. It also creates cachedVideos, which loadVideos fills through
     * addToCache.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_PrivateVideoList);
        viewToggleButton = (ImageView) findViewById(R.id.img_toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar);
        moreButton = (ImageView) findViewById(R.id.img_toolbarList_more);
        toolbarBar = (RelativeLayout) findViewById(R.id.rl_toolBarVideoList);
        actionModeBar = (RelativeLayout) findViewById(R.id.rl_toolBarVideoList_actionMode);
        actionCloseButton = (ImageView) findViewById(R.id.img_toolBarVideoList_actionClose);
        actionDeleteButton = (ImageView) findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton = (ImageView) findViewById(R.id.img_tbVideoList_actionMore);
        backButton = (ImageView) findViewById(R.id.img_tbList_back);
        selectedCountText = (TextView) findViewById(R.id.tv_tbSelected);
        cachedVideos = new ArrayList<>();
        unlockMultipleButton = findViewById(R.id.img_tbVideoList_hideMultiple);
    }

    @SuppressLint({"WrongConstant"})
    private boolean isServiceRunning(Context context) {

        try {
            // Integer.MAX_VALUE asks for every running service with no cap on the count.
            for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                try {
                    if (LFloatService.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                } catch (SecurityException er) {
                    er.printStackTrace();
                    AppUtils.showToast(getApplicationContext(), "Some Error Occurs");
                    return false;
                }
            }
        } catch (SecurityException er) {
            er.printStackTrace();
            AppUtils.showToast(getApplicationContext(), "Some Error Occurs");
            return false;
        }

        return false;
    }

    /**
     * Attaches an adapter and layout manager matching viewMode. With no videos it returns before
     * setting the adapter; the toggle and enterActionMode both check for an empty videoList before
     * they touch the adapter.
     */
    private void setupRecyclerView() {
        switch (viewMode) {
            case 1:

                if (videoList != null && !videoList.isEmpty()) {
                    adapter = new VideoListAdapter(videoList, this, false);
                    // Rows become grid cells before the adapter is attached, so the first bind
                    // already uses type 4.
                    useGridCells();
                    viewToggleButton.setImageResource(R.drawable.ic_view_grid);

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            int viewType = adapter.getItemViewType(position);
                            return (viewType == 2
                                    || viewType == 3) ? 3 : 1;
                        }
                    });
                    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    // A view cache as large as the list keeps every off-screen item view for
                    // reuse, so none has to be rebound.
                    recyclerView.setItemViewCacheSize(videoList.size());
                    recyclerView.setLayoutManager(gridLayoutManager);
                } else {
                    return;
                }
                break;

            case 0:

                if (videoList != null && !videoList.isEmpty()) {
                    adapter = new VideoListAdapter(videoList, this, true);
                    linearLayoutManager = new LinearLayoutManager(this);
                    recyclerView.setItemViewCacheSize(videoList.size());
                    recyclerView.setLayoutManager(linearLayoutManager);
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        // Reached only when one of the cases above built an adapter.
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);
    }


    /**
     * The tree string is stored so hasSavedPermission can compare it later. The persistable write
     * grant makes the tree appear in getPersistedUriPermissions in later runs, which the delete
     * and unlock paths check.
     */
    private void persistUriPermission(Intent intent) {
        try {
            Uri treeUri = intent.getData();
            videoStore.setValidPath(treeUri.toString());
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Clearing selectedVideos here makes each selection start empty; exitActionMode leaves it as
     * it was.
     */
    private void enterActionMode() {
        if (videoList.isEmpty()) {
            AppUtils.showToast(this, "No Folder available");
            return;
        }
        actionModeActive = true;
        selectedVideos.clear();
        toolbarBar.setVisibility(View.GONE);
        actionModeBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    /**
     * With single set, only the row at position in videoList is deleted; otherwise the current
     * selection is. Cancel leaves the selection mode. Delete also leaves it, because deleteVideos
     * calls exitActionMode at its end.
     */
    public void showDeleteDialog(final boolean single, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVideos(single, position);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitActionMode();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    public void showError() {
        AppUtils.showToast(this, "Some error occurs ");
    }

    public void updateSelectedCount(int count) {
        if (count == 0) {
            selectedCountText.setText(R.string.zero_item);
        } else {
            // A count of 3 shows as "3  items selected". MessageFormat formats the number in the
            // default locale, so 1000 shows as 1,000 under English.
            selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
        }
    }

    /**
     * The handler posts to the looper of the calling thread, and the removal runs 1000 ms later
     * against the list object as it stands then.
     */
    public void refreshListDelayed(final ArrayList<VideoItem> videoItems) {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("zzz", "run: "+ videoItems);
                adapter.removeVideos(videoItems);
            }
        }, 1000);
    }

    /**
     * Only type 4 is changed back to type 1; other view types stay as they are.
     */
    public void useListRows() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getViewType() == 4) {
                videoList.get(i).setViewType(1);
            }
        }
    }

    /**
     * Type 1 rows become type 4 for the grid. Other view types are left unchanged.
     * useListRows reverses this.
     */
    public void useGridCells() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getViewType() == 1) {
                videoList.get(i).setViewType(4);
            }
        }
    }

    /**
     * selectedVideos is not cleared here, since a pending SD-card move still reads it;
     * enterActionMode starts each selection afresh. Only the counter and the bars are reset.
     */
    public void exitActionMode() {
        selectionCount = 0;
        actionModeActive = false;
        toolbarBar.setVisibility(View.VISIBLE);
        actionModeBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }


    public void deleteOnSdcard(Context context, Uri treeUri, String path, int position) {

        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);

        /*
         * Get the file to be deleted
         */
        File hiddenFile = new File(path);

        /*
         * Split the path into segments...
         */
        String[] sdcardFilePathParts = hiddenFile.getPath().split("\\/");

        /*
         * Walk down from the tree root, skipping the /storage/<volume> prefix
         */
        for (int i = 3; i < sdcardFilePathParts.length; i++)
            if (document != null)
                document = document.findFile(sdcardFilePathParts[i]);

        // When the walk resolves the file and its delete succeeds, the path is scanned, the
        // private list entry named by position in selectedVideos is removed and videoDeleted is
        // set. A missing or undeletable file changes nothing and shows no message.
        if (document != null && document.delete()) {
            fileUtils.scanMediaFile(path, this);
            removeFromPrivateList(position);
            videoDeleted = true;
        }

    }

    /**
     * Unlock marks the unlock as a single-video one before asking; delete asks before removing
     * that one video; properties shows its details.
     */
    @Override
    public void onOptionSelected(String option, int position) {
        switch (option) {
            case "unlock_private": {
                pendingUnlockSelect = true;
                showUnlockDialog(position);
            }

            break;
            case "properties_private": {
                // position indexes videoList, as the options sheet received it from onItemClick.
                showProperties(videoList.get(position));
            }

            break;
            case "delete_private": {
                showDeleteDialog(true, position);
            }

            break;
        }
    }

    /**
     * The private list holds no date added or resolution, so those fields stay empty. Duration is
     * a millisecond string, shown as 0 when the store had none.
     */
    private void showProperties(VideoItem video) {
        // A duration of "125000" becomes 125 seconds before formatting. The size is read from disk
        // when the dialog opens, and File.length gives 0 for a file that is gone.
        View view = getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView) view.findViewById(R.id.txtVideoTitle)).setText(video.getName());
        ((TextView) view.findViewById(R.id.txtLocation_value)).setText(video.getPath());
        ((TextView) view.findViewById(R.id.txtFormat_value)).setText(cynevio.saxplayer.playvideo.AppUtil.AppUtils.getExtension(video.getPath()));
        ((TextView) view.findViewById(R.id.txtDuration_value)).setText(cynevio.saxplayer.playvideo.AppUtil.AppUtils.formatDuration(this,
                video.getDuration() == null ? 0 : Long.parseLong(video.getDuration()) / 1000));
        ((TextView) view.findViewById(R.id.txtFileSize_value)).setText(cynevio.saxplayer.playvideo.AppUtil.AppUtils.formatFileSize(new File(video.getPath()).length()));
        new AlertDialog.Builder(this).setView(view).create().show();
    }

    public void deleteVideos(final boolean single, int position) {
        try {
            // The selection is replaced by the tapped row only when the private list is not empty;
            // otherwise the existing selection is deleted.
            if (single && selectedVideos != null) {
                if (privateVideos != null && !privateVideos.isEmpty()) {
                    selectedVideos.clear();
                    selectedVideos.add(videoList.get(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
            return;
        }

        if (selectedVideos == null || selectedVideos.isEmpty()) {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else {
            // Resetting the flag and the indexes lets this run show the SD-card dialog at most
            // once and later resume only its own failed deletes.
            pendingSdcardDelete = false;
            pendingPositions.clear();
            for (int i = 0; i < selectedVideos.size(); i++) {
                // i indexes selectedVideos; removeFromPrivateList and pendingPositions depend on
                // this, so the selection must stay unchanged until a resumed delete has run.
                deleteFile(selectedVideos.get(i).getPath(), i);
            }
            if (videoDeleted) {
                videoDeleted = false;
                videoStore.setPrivateVideoList(privateVideos);
                // Only videos gone from the private list lose their rows; a delete that waits for
                // the card's grant, or failed, keeps its row.
                ArrayList<VideoItem> deleted = new ArrayList<>(selectedVideos);
                for (VideoItem kept : privateVideos)
                    for (VideoItem video : selectedVideos)
                        if (video.getPath().equalsIgnoreCase(kept.getPath())) deleted.remove(video);
                adapter.removeVideos(deleted);
                AppUtils.showSnackbar(this, recyclerView, "Video is deleted");
            }
        }
        // Runs on every path past the first check, including when nothing was selected.
        exitActionMode();
    }

    /**
     * The single-video path comes from the options sheet, replaces the selection with that video
     * and goes through unlockSelected. The multi-select path ignores position and routes each
     * selected item by its own volume.
     */
    public void unlockVideo(int position) {

        if (pendingUnlockSelect) {
            pendingUnlockSelect = false;
            if (selectedVideos != null) {
                selectedVideos.clear();
                selectedVideos.add(videoList.get(position));
                unlockSelected(selectedVideos);
            }
        } else {
            unlockSplitByLocation(selectedVideos);
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        try {
            if (view.getId() == R.id.cv_row_videoList) {

                Intent intent;

                if (isServiceRunning(this)) {
                    intent = new Intent(this, LFloatService.class);
                    stopService(intent);
                }

                exitActionMode();

            } else if (view.getId() == R.id.img_row_more_videoList) {

                Bundle bundle = new Bundle();
                VideoOptionsSheet bottomSheet = new VideoOptionsSheet();
                bundle.putString("FROM", "private");
                bundle.putString("name", videoList.get(position).getName());
                bundle.putInt("click_position", position);
                bottomSheet.setArguments(bundle);
                bottomSheet.show(getSupportFragmentManager(), "bottom_view_video_list");

            } else {
                view.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }

    }

    /**
     * Returns the third segment of the canonical parent path, which is the volume name for paths
     * under /storage/<volume>/. The parent needs at least three segments, so a file directly under
     * /storage would make the index out of range.
     */
    public String getFolderName(String filePath) {
        try {
            File videoFile = new File(filePath);
            String path = videoFile.getCanonicalFile().getParent();
            String[] parts = path.split(Pattern.quote("/"));
            currentFolderName = parts[2];

        } catch (IOException e) {
            e.printStackTrace();
        }
        return currentFolderName;
    }

    /**
     * Takes the first external storage directory and keeps its third path segment, so
     * /storage/1A2B-3C4D gives 1A2B-3C4D, which is the form getFolderName returns.
     */
    public void detectSdcardRoot() {
        try {
            boolean multiStorage = AppUtils.hasMultipleStorages(this);

            if (multiStorage) {
                String path = StorageVolumeFragment.getExternalStorageDirs(this)[0];
                String[] parts = path.split(Pattern.quote("/"));
                sdcardId = parts[2];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultCode != Activity.RESULT_OK || requestCode != 99) {
            return;
        }

        if (resultData != null) {
            try {
                Uri uri = resultData.getData();

                if (uri != null) {
                    boolean validDir = permissionHelper.isRemovableStorageRoot(uri);
                    if (!validDir) {
                        AppUtils.showSnackbar(this, recyclerView, "Please select SDCARD");
                        openDocumentTree();
                    } else {
                        persistUriPermission(resultData);
                        onPermissionGranted(uri);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The order matters. findViews comes before everything, and initFields creates the lists and
     * store. detectSdcardRoot sets sdcardId before any routing, setupToolbar uses titleText, and
     * loadPrivateVideos feeds loadVideos. setupRecyclerView needs videoList and viewMode, and the
     * action listeners read adapter only when clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_video_list);


        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        adManager = new AdManager(this);
        adLayout = findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adLayout);


        findViews();
        initFields();
        detectSdcardRoot();
        setupToolbar();
        loadPrivateVideos();
        setupMoreButton();
        loadVideos();
        setupRecyclerView();
        setupActionListeners();

    }

    @Override
    public void onItemLongClick(View view, int position) {
        enterActionMode();
    }


    /**
     * The view must be the row's CheckBox. Checking adds the row's item to selectedVideos and
     * unchecking removes it by equality; selectionCount follows each change.
     */
    public void onCheckChanged(View view, int position) {
        if (((CheckBox) view).isChecked()) {
            selectedVideos.add(videoList.get(position));
            selectionCount++;
        } else {
            selectedVideos.remove(videoList.get(position));
            selectionCount--;
        }
        updateSelectedCount(selectionCount);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list_action_properties:
                for (VideoItem video : selectedVideos) showProperties(video);
                break;

            case R.id.action_list_select:
                enterActionMode();
                break;
            case R.id.action_list_action_share:
                ArrayList<cynevio.saxplayer.playvideo.Models.VideoItem> shared = new ArrayList<>();
                for (VideoItem video : selectedVideos) shared.add(new cynevio.saxplayer.playvideo.Models.VideoItem("", video.getPath(), "", null, null, null, 0, null));
                cynevio.saxplayer.playvideo.AppUtil.AppUtils.shareVideos(this, shared);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The request code 99 must match the check in onActivityResult.
     */
    public void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 99);
    }

    /**
     * The list must not be empty, because get(0) is read; both callers check its size first. The
     * match is an exact string comparison with the stored tree.
     */
    public boolean hasSavedPermission(List<UriPermission> persistedUris) {
        return persistedUris.get(0).getUri().toString().equals(videoStore.getValidPath());
    }

    /**
     * The menu is chosen by the clicked button's id, and both menus report to onMenuItemClick. Any
     * other view shows an empty popup.
     */
    public void showPopUp(View v) {
        try {
            PopupMenu popUp = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), v);
            popUp.setOnMenuItemClickListener(this);
            MenuInflater popupInflater = popUp.getMenuInflater();

            if (v.getId() == R.id.img_toolbarList_more) {
                popupInflater.inflate(R.menu.menu_list, popUp.getMenu());

            } else if (v.getId() == R.id.img_tbVideoList_actionMore) {
                popupInflater.inflate(R.menu.menu_action, popUp.getMenu());

            }
            popUp.show();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * OK unlocks and then leaves the selection mode. Cancel clears pendingUnlockSelect, so a later
     * unlock from the action bar is not taken as a single-video unlock.
     */
    public void showUnlockDialog(final int position) {

        AlertDialog.Builder actionBuilder = new AlertDialog.Builder(this);

        actionBuilder.setTitle(R.string.unLock);
        actionBuilder.setMessage(R.string.unlock_des);

        actionBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unlockVideo(position);
                exitActionMode();
            }

        });
        actionBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingUnlockSelect = false;
                actionDialog.dismiss();
                exitActionMode();
            }

        });

        actionDialog = actionBuilder.create();
        actionDialog.show();
    }
}
