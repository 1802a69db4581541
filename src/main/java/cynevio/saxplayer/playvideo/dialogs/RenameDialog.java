package cynevio.saxplayer.playvideo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.adapters.VideoAdapter;

import java.io.File;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Asks for a new name for one video and renames its file on disk. The extension is kept, so the
 * field holds only the name before it. On success the video item takes the new path and title and
 * the adapter redraws, so the row shows the new name.
 */
public class RenameDialog extends DialogFragment {
    private Activity activity;
    private VideoAdapter adapter;
    private VideoItem video;

    public static RenameDialog newInstance(Activity activity, VideoAdapter adapter, VideoItem video) {
        RenameDialog dialog = new RenameDialog();
        dialog.activity = activity;
        dialog.adapter = adapter;
        dialog.video = video;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The video and adapter are not kept across a recreation, so a restored dialog closes.
        if (video == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (video == null) return super.onCreateDialog(savedInstanceState);

        File file = new File(video.getPath());
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // "clip.mp4" gives the name "clip" and the extension ".mp4"; a name without a dot has no
        // extension.
        String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";

        EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setText(baseName);
        nameInput.selectAll();

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(nameInput)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        rename(file, nameInput.getText().toString().trim() + extension))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * A blank name, a name with a path separator, an existing target or a failed rename leave the
     * file as it is and show a message. The media store is told about both paths, so the renamed
     * file is listed under its new name on the next load.
     */
    private void rename(File file, String newName) {
        File target = new File(file.getParentFile(), newName);
        if (newName.startsWith(".") || newName.contains(File.separator) || target.exists() || !file.renameTo(target)) {
            Toast.makeText(activity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String oldPath = video.getPath();
        video.setPath(target.getPath());
        video.setTitle(target.getName());
        adapter.notifyDataSetChanged();
        MediaScannerConnection.scanFile(activity.getApplicationContext(),
                new String[]{oldPath, target.getPath()}, null, null);
    }
}
