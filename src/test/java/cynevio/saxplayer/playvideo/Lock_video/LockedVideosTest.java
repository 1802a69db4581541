/*
 * Drives the screen that lists privately locked videos, LockedList, through its rows, options
 * sheet, action mode and dialogs. setUp grants storage, clears LockedList's static flags and
 * installs an empty media store. Each test writes files, saves their paths through AppPreferences
 * as the private list, opens the screen and acts on it. It then checks the files on disk, the
 * saved list and the rows shown. Unlocking shows up as ".name.ext" renamed to "name.ext" in the
 * same folder. The removable-card tests add a second volume through SdCardContext and
 * CardDocuments, whose files change only through a picked document tree.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.AppRun;
import cynevio.saxplayer.playvideo.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

@RunWith(RobolectricTestRunner.class)
public class LockedVideosTest {
    /**
     * Names the volume in its /storage path and begins every card document id, as in
     * "1A2B-3C4D:Movies/.clip.mp4".
     */
    private static final String SD = "1A2B-3C4D";
    private static final String DOCS = "com.android.externalstorage.documents";
    /**
     * The card's app files folder that SdCardContext reports as the second external files dir.
     */
    private static final File SD_FILES = new File("/storage/" + SD + "/Android/data/app/files");

    private Application app;
    private AppPreferences prefs;
    private FakeMediaStore media;
    private File ext;

    @Before
    public void setUp() {
        app = AppRun.grantStorage();
        // The flags are static: a screen of an earlier test must not steer this one.
        LockedList.videoDeleted = false;
        LockedList.pendingSdcardDelete = false;
        LockedList.pendingSdcardMove = false;
        LockedList.pendingUnlockSelect = false;
        prefs = new AppPreferences(app);
        // A new provider each test, so rows from earlier tests are gone.
        media = FakeMediaStore.install();
        ext = Environment.getExternalStorageDirectory();
    }

    @Test
    public void listShowsStoredVideosAndToggleSavesMode() throws Exception {
        LockedList empty = open(); // no private videos yet: the toggle only says so
        empty.findViewById(R.id.img_toolbar).performClick();
        assertTrue(ShadowToast.showedToast("No Folder available"));
        // With nothing listed, the toggle leaves the saved mode at 0 (list).
        assertEquals(0, prefs.getGridView());

        // 125000 ms is 125 s, shown as "02:05"; 59000 ms is shown as "00:59".
        File a = hidden("Movies/.holiday.mp4", 125000);
        File b = hidden("Clips/.birthday.mkv", 59000);
        store(a.getPath(), b.getPath());

        LockedList list = open();
        // Rows follow the saved list's order: a first, then b.
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertFalse(list.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("holiday", text(row(list, 0), R.id.tv_row_videoList_name));
        assertEquals("02:05", text(row(list, 0), R.id.tv_row_videoList_duration));
        assertEquals("birthday", text(row(list, 1), R.id.tv_row_videoList_name));
        assertEquals("00:59", text(row(list, 1), R.id.tv_row_videoList_duration));
        assertIcon(list, R.drawable.ic_view_list);

        list.findViewById(R.id.img_toolbar).performClick();
        settle();
        // Grid mode is saved as 1, laid out three per row, and its rows use view type 4.
        assertEquals(1, prefs.getGridView());
        assertEquals(3, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(4, list.recyclerView.findViewHolderForAdapterPosition(0).getItemViewType());
        assertEquals("holiday", text(row(list, 0), R.id.tv_row_videoList_name));
        assertIcon(list, R.drawable.ic_view_grid);

        // a new screen opens in the saved mode, showing its icon, and switches back
        LockedList again = open();
        // The new screen reads the saved mode, so it opens as a grid.
        assertEquals(3, ((GridLayoutManager) again.recyclerView.getLayoutManager()).getSpanCount());
        assertIcon(again, R.drawable.ic_view_grid);
        again.findViewById(R.id.img_toolbar).performClick();
        settle();
        assertEquals(0, prefs.getGridView());
        assertFalse(again.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertIcon(again, R.drawable.ic_view_list);
    }

    @Test
    public void moreIconUnlockAsksRenamesAndDropsFromStore() throws Exception {
        File a = hidden("Movies/.clip.mp4", 3000);
        File b = hidden("Movies/.other.mp4", 3000);
        store(a.getPath(), b.getPath());
        LockedList list = open();

        VideoOptionsSheet sheet = sheet(list, 0);
        // The sheet's name line shows the full stored path.
        assertEquals(a.getPath(), ((TextView) sheet.getDialog().findViewById(R.id.tv_bottomScreen_name)).getText().toString());
        sheet.getDialog().findViewById(R.id.lv_unLockPrivate).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);

        // The unlock drops the leading dot in the same folder, and only the tapped video leaves
        // the saved list.
        assertFalse(a.exists());
        assertTrue(new File(a.getParent(), "clip.mp4").exists());
        assertEquals(List.of(b.getPath()), stored());
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals("other", text(row(list, 0), R.id.tv_row_videoList_name));
        assertTrue(shows(list, "Video is unlock"));

        // the sheet's Properties shows what the list holds; its Delete asks, Cancel keeps, Delete removes
        sheet(list, 0).getDialog().findViewById(R.id.lv_propertiesPrivate).performClick();
        settle();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(b.getPath(), text(info, R.id.txtVideoTitle));
        assertEquals(b.getPath(), text(info, R.id.txtLocation_value));
        assertEquals("mp4", text(info, R.id.txtFormat_value));
        // 3000 ms is shown as "0:03" here, a different format from the row's "00:03"; the
        // 2048-byte file reads as "2.00 Kb".
        assertEquals("0:03", text(info, R.id.txtDuration_value));
        assertEquals("2.00 Kb", text(info, R.id.txtFileSize_value));
        // Joining the two texts checks that both are blank with one assertion.
        assertEquals("", text(info, R.id.txtDateAdded_value) + text(info, R.id.txResolution_value));
        sheet(list, 0).getDialog().findViewById(R.id.lv_deletePrivate).performClick();
        settle();
        // Cancel leaves the file in place; the same sheet action then deletes when confirmed.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.exists());
        sheet(list, 0).getDialog().findViewById(R.id.lv_deletePrivate).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals(List.of(), stored());
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void actionModeDeletesAndUnlocksCheckedAndCloses() throws Exception {
        // Four videos in one folder, listed in the order a, b, c, d.
        File a = hidden("V/.a.mp4", 1000), b = hidden("V/.b.mp4", 1000), c = hidden("V/.c.mp4", 1000), d = hidden("V/.d.mp4", 1000);
        store(a.getPath(), b.getPath(), c.getPath(), d.getPath());
        LockedList list = open();

        // A long press enters action mode; every row's checkbox appears, the last one included.
        longPress(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rl_toolBarVideoList).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.ckb_row_videoList).getVisibility());
        check(list, 0);
        check(list, 1);
        // The count text has two spaces between number and word.
        assertEquals("2  items selected", text(list.getWindow().getDecorView(), R.id.tv_tbSelected));
        check(list, 2);
        check(list, 2); // unchecking counts down
        assertEquals("2  items selected", text(list.getWindow().getDecorView(), R.id.tv_tbSelected));

        // the more menu's Share hands on both checked files, its Properties shows a dialog for each
        more(list, R.id.action_list_action_share);
        // Share is wrapped in a chooser; the inner intent carries both checked files as streams.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        more(list, R.id.action_list_action_properties);
        // One properties dialog per checked item, in list order, so the last two shown are a's and
        // b's.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(a.getPath(), text(shown.get(shown.size() - 2).getWindow().getDecorView(), R.id.txtLocation_value));
        assertEquals(b.getPath(), text(shown.get(shown.size() - 1).getWindow().getDecorView(), R.id.txtLocation_value));

        // Deletes only the checked a and b, then leaves action mode.
        list.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(List.of(c.getPath(), d.getPath()), stored());
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertTrue(shows(list, "Video is deleted"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_toolBarVideoList).getVisibility());

        // The list is now c, d, so row 0 is c; the hide-multiple button unlocks it.
        longPress(list, 0);
        check(list, 0);
        list.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(c.exists());
        assertTrue(new File(c.getParent(), "c.mp4").exists());
        assertEquals(List.of(d.getPath()), stored());

        // Closing without acting hides the checkboxes and changes no file.
        longPress(list, 0);
        list.findViewById(R.id.img_toolBarVideoList_actionClose).performClick();
        settle();
        assertEquals(View.GONE, list.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_toolBarVideoList).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ckb_row_videoList).getVisibility());
        assertTrue(d.exists());
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void sdCardUnlockGoesThroughTreeGrant() throws Exception {
        // The card's files live in a temp folder served under the documents authority.
        File card = sdCard();
        File onCard = new File(card, "Movies/.clip.mp4");
        write(onCard);
        store("/storage/" + SD + "/Movies/.clip.mp4");
        LockedList list = open();

        // a delete asked for and refused is not done by the grant of a later unlock
        sheet(list, 0).getDialog().findViewById(R.id.lv_deletePrivate).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        sdDialog(R.id.tv_sdcard_hint_cancel);
        unlockBySheet(list, 0);
        sdDialog(R.id.tv_sdcard_hint_cancel);
        assertTrue(ShadowToast.showedToast("Failed"));
        // No picker was started, and the file is untouched.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertTrue(onCard.exists());

        unlockBySheet(list, 0);
        // Yes opens the tree picker.
        sdDialog(R.id.tv_sdcard_hint_yes);
        // a tree below the card's root is refused and the picker asked again
        pick(list, DocumentsContract.buildTreeDocumentUri(DOCS, SD + ":Movies"));
        assertTrue(shows(list, "Please select SDCARD"));
        assertTrue(onCard.exists());
        // The tree whose document id is "1A2B-3C4D:" is the card's root.
        Uri root = DocumentsContract.buildTreeDocumentUri(DOCS, SD + ":");
        pick(list, root);

        // Only the unlock runs after the grant; the refused delete is not done.
        assertFalse(onCard.exists());
        assertTrue(new File(card, "Movies/clip.mp4").exists());
        assertEquals(List.of(), stored());
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
        assertTrue(shows(list, "Video is unlock"));
        // The picked root is saved as the valid path and held as a persisted permission.
        assertEquals(root.toString(), prefs.getValidPath());
        assertEquals(root, list.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void sdCardDeleteAfterFirstGrantIsSavedAndRootFileUnlocks() throws Exception {
        File card = sdCard();
        File atRoot = new File(card, ".root.mp4"), inFolder = new File(card, "Movies/.clip.mp4"), other = new File(card, "Movies/.other.mp4");
        write(atRoot);
        write(inFolder);
        write(other);
        String rootPath = "/storage/" + SD + "/.root.mp4";
        File local = hidden("Movies/.local.mp4", 3000);
        // Row order: root file 0, the two card files 1 and 2, the local file 3.
        store(rootPath, "/storage/" + SD + "/Movies/.clip.mp4", "/storage/" + SD + "/Movies/.other.mp4", local.getPath());
        LockedList list = open();

        // Checks the two card files and the local one, leaving the root file.
        longPress(list, 1);
        check(list, 1);
        check(list, 2);
        check(list, 3);
        int dialogs = ShadowDialog.getShownDialogs().size();
        list.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The local file goes at once; the card files wait for a grant.
        assertTrue(inFolder.exists());
        assertFalse(local.exists());
        assertEquals(3, list.recyclerView.getAdapter().getItemCount()); // the card's rows wait for the grant
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // the confirm, then one ask for both
        sdDialog(R.id.tv_sdcard_hint_yes);
        pick(list, DocumentsContract.buildTreeDocumentUri(DOCS, SD + ":"));
        assertFalse(inFolder.exists());
        assertFalse(other.exists());
        // Both card files go through one grant, leaving only the unchecked root file.
        assertEquals(List.of(rootPath), stored());
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertTrue(shows(list, "Video is deleted"));
        // The pending delete flag is cleared once the grant is used.
        assertFalse(LockedList.videoDeleted);

        // the grant is kept: a file at the card's root unlocks through it without asking
        unlockBySheet(list, 0);
        // No picker opens, because the saved grant is reused.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertFalse(atRoot.exists());
        assertTrue(new File(card, "root.mp4").exists());
        assertEquals(List.of(), stored());
    }

    @Test
    public void unlockThenDeleteKeepsUnlockedOutOfStore() throws Exception {
        File a = hidden("V/.a.mp4", 1000), b = hidden("V/.b.mp4", 1000);
        store(a.getPath(), b.getPath());
        LockedList list = open();

        unlockBySheet(list, 0);
        assertEquals(List.of(b.getPath()), stored());
        // After the unlock only b is left, at row 0.
        longPress(list, 0);
        check(list, 0);
        list.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        // Deleting b leaves a unlocked and keeps it out of the saved list.
        assertEquals(List.of(), stored());
        assertTrue(new File(a.getParent(), "a.mp4").exists());
    }

    @Test
    public void sheetUnlockActsOnTappedRowOnly() throws Exception {
        File a = hidden("V/.a.mp4", 1000), b = hidden("V/.b", 1000); // no dot left in "b"
        store(a.getPath(), b.getPath());
        LockedList list = open();
        // ".b" shows as "b".
        assertEquals("b", text(row(list, 1), R.id.tv_row_videoList_name));

        longPress(list, 0); // ticked, then closed: not unlocked along with the tapped row
        check(list, 0);
        list.findViewById(R.id.img_toolBarVideoList_actionClose).performClick();
        settle();
        unlockBySheet(list, 1);
        assertTrue(a.exists());
        // The tapped ".b" is renamed to "b"; a, ticked earlier, stays locked and stored.
        assertTrue(new File(b.getParent(), "b").exists());
        assertEquals(List.of(a.getPath()), stored());
    }

    @Test
    public void cancelledOrFailedUnlockKeepsVideoLocked() throws Exception {
        File a = hidden("V/.a.mp4", 1000);
        String gone = new File(ext, "V/.gone.mp4").getPath(); // stored, but its file is missing
        store(gone, a.getPath());
        LockedList list = open();
        // A stored path with no file still gets a row, named from the path, with duration "00:00".
        assertEquals("gone", text(row(list, 0), R.id.tv_row_videoList_name));
        assertEquals("00:00", text(row(list, 0), R.id.tv_row_videoList_duration));

        // Cancelling the unlock confirm clears pendingUnlockSelect and keeps the file locked.
        sheet(list, 1).getDialog().findViewById(R.id.lv_unLockPrivate).performClick();
        settle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(LockedList.pendingUnlockSelect);
        assertTrue(a.exists());

        // Unlocking a missing file changes nothing: both stay stored and listed, with no unlock
        // message.
        unlockBySheet(list, 0);
        assertEquals(List.of(gone, a.getPath()), stored());
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertFalse(shows(list, "Video is unlock"));
    }

    // ---- the removable volume: a second files dir on a removable card, served by a documents provider

    /** Android's context with a second, removable volume /storage/1A2B-3C4D. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCardContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The primary files dir first, then the card's; the app sees the card as the second
            // volume.
            return new File[] {getExternalFilesDir(type), SD_FILES};
        }
    }

    /**
     * The system's external storage documents provider for the card, answering the documents
     * protocol as DocumentFile speaks it: documents "1A2B-3C4D:path" under a tree.
     */
    public static class CardDocuments extends ContentProvider {
        private final File root;

        CardDocuments(File root) {
            this.root = root;
        }

        private File file(String id) {
            // Drops the "1A2B-3C4D:" prefix (SD.length() + 1 chars): "1A2B-3C4D:Movies/.clip.mp4"
            // maps to root/Movies/.clip.mp4, and "1A2B-3C4D:" to root itself.
            return new File(root, id.substring(SD.length() + 1));
        }

        private String id(File f) {
            // The inverse of file; for root itself the relative path is empty, giving
            // "1A2B-3C4D:".
            return SD + ":" + root.toPath().relativize(f.toPath());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // For a children URI this is the parent folder's id; otherwise it is the document's
            // own id.
            String parent = DocumentsContract.getDocumentId(uri);
            List<File> files = new ArrayList<>();
            // A children query lists the folder, a document query returns one row, and a missing
            // document returns an empty cursor.
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file(parent).listFiles();
                if (children != null) files.addAll(List.of(children));
            } else if (file(parent).exists()) {
                files.add(file(parent));
            }
            MatrixCursor c = new MatrixCursor(projection);
            for (File f : files) {
                // Each document can be deleted and renamed; folders carry the directory MIME type
                // and files video/mp4.
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, id(f)).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4")
                        .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME);
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The document URI arrives in the "uri" extra of the platform's delete and rename
            // calls.
            Uri uri = extras.getParcelable("uri");
            File f = file(DocumentsContract.getDocumentId(uri));
            Bundle out = new Bundle();
            // A successful delete answers with an empty bundle; a failed one falls through to the
            // exception.
            if ("android:deleteDocument".equals(method) && f.delete()) return out;
            if ("android:renameDocument".equals(method)) {
                // A rename stays in the same folder and answers with the renamed document's URI
                // under the same tree.
                File to = new File(f.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                if (f.renameTo(to)) {
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(to)));
                    return out;
                }
            }
            // An unknown method or a failed delete or rename throws.
            throw new IllegalStateException(method + " failed on " + uri);
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Makes the card's volume seen by the app and returns the folder that holds its files. */
    private File sdCard() throws IOException {
        // Marks the second files dir as removable, so the app treats that volume as a card.
        ShadowEnvironment.setExternalStorageRemovable(SD_FILES, true);
        File card = RuntimeEnvironment.getTempDirectory().create("card-" + SD).toFile();
        ContentProviderController.of(new CardDocuments(card)).create(DOCS);
        return card;
    }

    private static void write(File f) throws IOException {
        f.getParentFile().mkdirs();
        // createNewFile returns false for an existing file, so writing the same file twice fails
        // the test.
        assertTrue(f.createNewFile());
    }

    private void sdDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The card hint dialog is recognized by its yes view before the given button is clicked.
        assertNotNull(dialog.findViewById(R.id.tv_sdcard_hint_yes));
        dialog.findViewById(button).performClick();
        settle();
    }

    /** The document-tree picker was opened; its result comes back as the activity result. */
    private static void pick(Activity activity, Uri tree) {
        // The tree picker must have been started for a result with request code 99; the chosen
        // tree then comes back as RESULT_OK.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker", picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(99, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        settle();
    }

    // ---- the screen and its views

    private File hidden(String relative, long durationMs) throws IOException {
        File f = new File(ext, relative);
        f.getParentFile().mkdirs();
        // The file is made on external storage and listed in the media store with its duration;
        // tests give it a dotted, locked name.
        media.addVideo(f, durationMs);
        return f;
    }

    private void store(String... paths) {
        ArrayList<VideoItem> list = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            VideoItem v = new VideoItem();
            // Name and path both hold the full path, and ids count up from 1 in the order given.
            v.setName(paths[i]);
            v.setPath(paths[i]);
            v.setId(i + 1);
            list.add(v);
        }
        prefs.setPrivateVideoList(list);
    }

    private List<String> stored() {
        List<String> paths = new ArrayList<>();
        for (VideoItem v : prefs.getPrivateVideoList()) paths.add(v.getPath());
        return paths;
    }

    private LockedList open() throws Exception {
        LockedList list = (LockedList) AppRun.start(new Intent(app, LockedList.class));
        settle();
        return list;
    }

    private static void settle() {
        // Runs main-looper work posted within the next 100 ms, so clicks, dialogs and list updates
        // finish before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(LockedList list, int position) {
        // The holder is null when the row is not laid out, so the assertion names the missing
        // position.
        RecyclerView.ViewHolder holder = list.recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertIcon(LockedList list, int drawable) {
        ImageView icon = list.findViewById(R.id.img_toolbar);
        // The icon is compared by the resource it was created from.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static VideoOptionsSheet sheet(LockedList list, int position) {
        row(list, position).findViewById(R.id.img_row_more_videoList).performClick();
        settle();
        // The sheet is found by the tag under which the screen shows it.
        VideoOptionsSheet sheet = (VideoOptionsSheet) list.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        assertNotNull(sheet);
        return sheet;
    }

    private static void unlockBySheet(LockedList list, int position) {
        sheet(list, position).getDialog().findViewById(R.id.lv_unLockPrivate).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button is chosen by its DialogInterface constant: positive confirms, negative
        // cancels.
        dialog.getButton(button).performClick();
        settle();
    }

    private static void longPress(LockedList list, int position) {
        row(list, position).performLongClick();
        settle();
    }

    private static void more(LockedList list, int item) {
        list.findViewById(R.id.img_tbVideoList_actionMore).performClick();
        // Picks the item from the popup shown by the action mode's more button.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        settle();
    }

    private static void check(LockedList list, int position) {
        ((CheckBox) row(list, position).findViewById(R.id.ckb_row_videoList)).performClick();
        settle();
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // Searches depth-first through the activity's own window for a TextView with exactly this
        // text; views in other windows, such as toasts, are not seen.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
