package cynevio.saxplayer.playvideo.Whatsapp.wctivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import cynevio.saxplayer.playvideo.Whatsapp.Util.MediaLists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Shows one status file, named by the extras "position" and "type" ("image", "video" or "all")
 * in MediaLists. An image is shown; a video shows its frame and plays in VideoPlayerActivity.
 * Save copies the file into the "status" folder of external storage, where the download tab
 * lists it; files of the "all" list already lie there, so they have no save button.
 */
public class ActivityShowItem extends AppCompatActivity {

    private File file;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_item);

        int position = getIntent().getIntExtra("position", 0);
        type = getIntent().getStringExtra("type");
        List<File> files;
        if ("video".equals(type)) {
            files = MediaLists.videos;
        } else if ("image".equals(type)) {
            files = MediaLists.images;
        } else {
            files = MediaLists.allMedia;
        }
        if (position < 0 || position >= files.size()) {
            // The list was rescanned since the tap and no longer holds this position.
            finish();
            return;
        }
        file = files.get(position);

        ImageView imageView = findViewById(R.id.show_item_image);
        ImageView playButton = findViewById(R.id.show_item_play);
        Button saveButton = findViewById(R.id.show_item_save);

        Glide.with(this).load(file).into(imageView);

        if (file.getName().endsWith(".mp4")) {
            playButton.setVisibility(View.VISIBLE);
            View.OnClickListener play = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ActivityShowItem.this, VideoPlayerActivity.class)
                            .putExtra("link", file.getPath()));
                }
            };
            playButton.setOnClickListener(play);
            imageView.setOnClickListener(play);
        } else {
            playButton.setVisibility(View.GONE);
        }

        if ("all".equals(type)) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveFile();
                }
            });
        }
    }

    /** Copies the shown file into the "status" folder of external storage, under its own name. */
    private void saveFile() {
        File statusDir = new File(Environment.getExternalStorageDirectory() + "/status/");
        File target = new File(statusDir, file.getName());
        try {
            if (!statusDir.isDirectory() && !statusDir.mkdirs()) {
                throw new IOException("cannot create " + statusDir);
            }
            copy(file, target);
            Toast.makeText(this, getString(R.string.status_saved, target.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.d("error", e.toString());
            Toast.makeText(this, R.string.status_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
