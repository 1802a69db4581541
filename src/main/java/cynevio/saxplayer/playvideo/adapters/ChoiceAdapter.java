/*
 * Shows a list of ChoiceItem rows and lets the user pick one, marking the picked row with a green
 * icon and hiding the icon on every other row. The selected id starts from the value stored in
 * AppPrefs and is written back there on each tap. A tap changes selectedChoice, then passes the
 * list back through setItems so that every row is rebound against the new selection.
 */
package cynevio.saxplayer.playvideo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

import watch.hd.videoquality.invideos.playerapp.R;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.ui_custom.ChoiceItem;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    ArrayList<ChoiceItem> items = new ArrayList<>();
    Activity activity;
    /**
     * Holds a choice id, not a list position; rows are matched through item.getChoiceId().
     */
    int selectedChoice = 0;
    AppPrefs settings;

    public ChoiceAdapter(Activity activity) {
        this.activity = activity;
        settings = new AppPrefs(activity);
        // Reading the stored choice here means the first bind already marks the saved row.
        selectedChoice = settings.getChoice();
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder choiceViewHolder, int position) {
        final ChoiceItem item = items.get(position);
        choiceViewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(activity, item.getColorRes()));
        // Colour and visibility use the same id test, so only a matching row shows its icon; other
        // rows keep the icon invisible rather than gone, so the row layout does not shift.
        choiceViewHolder.choiceIcon.setColor(item.getChoiceId() == selectedChoice ?
                Color.GREEN : Color.WHITE);
        choiceViewHolder.choiceIcon.setVisibility(item.getChoiceId() == selectedChoice ? View.VISIBLE : View.INVISIBLE);
        choiceViewHolder.itemView.setOnClickListener((view) -> {
            selectedChoice = item.getChoiceId();
            // Passing the adapter's own list is fine here because setItems copies it before
            // clearing this.items; its full notifyDataSetChanged then redraws both the old and the
            // new selected row.
            setItems(items);
            settings.setChoice(item.getChoiceId());
        });
    }

    public void setItems(ArrayList<ChoiceItem> items){

        if (items == null)
            items = new ArrayList<>();
        // The copy is taken first because a caller may pass this.items itself, and clearing below
        // would otherwise empty the source before addAll runs.
        ArrayList<ChoiceItem> resultItems = new ArrayList<>(items);
        int prevItemCount = this.items.size();

        if (prevItemCount != 0){

            this.items.clear();
        }
            this.items.addAll(resultItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choice_item, null);
        ChoiceViewHolder vh = new ChoiceViewHolder(v);
        return vh;
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        protected MaterialIconView choiceIcon;
        protected RelativeLayout rootLayout;
        View itemView;

        public ChoiceViewHolder(View v) {
            super(v);
            this.itemView=v;
            this.rootLayout = (RelativeLayout)v.findViewById(R.id.layout_root);
            this.choiceIcon = (MaterialIconView) v.findViewById(R.id.btn_choice);

        }

    }
}
