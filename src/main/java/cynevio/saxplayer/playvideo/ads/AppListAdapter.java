/*
 * Feeds a RecyclerView with rows for a list of AppInfo items, each row showing the item's name and
 * a logo loaded by Glide. The list is held as passed in, so count and content are read from it on
 * each call.
 */
package cynevio.saxplayer.playvideo.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private Context context;
    private List<AppInfo> items;

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public TextView nameText;
        public RelativeLayout imageContainer;

        public AppViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.txt_name);
            this.logoImage = (ImageView) view.findViewById(R.id.img_logo);
            this.imageContainer = (RelativeLayout) view.findViewById(R.id.image_rl);
        }
    }

    public AppListAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        appViewHolder.nameText.setText(this.items.get(position).getName());
        // Selecting the text view lets marquee ellipsizing, where the row layout sets it, scroll
        // long names.
        appViewHolder.nameText.setSelected(true);
        // Glide loads whatever getLogo returns into the row's image view, bound to the adapter's
        // context.
        Glide.with(this.context).load(this.items.get(position).getLogo()).into(appViewHolder.logoImage);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself. The minimum height
        // set next uses the parent's measured width: 900 pixels gives 300, and before measuring
        // the width reads 0.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_row, viewGroup, false);
        // Rows are a third of the list's width tall
        inflate.setMinimumHeight(viewGroup.getMeasuredWidth() / 3);
        return new AppViewHolder(inflate);
    }
}
