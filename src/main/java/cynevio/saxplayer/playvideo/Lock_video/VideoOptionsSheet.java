/*
 * onAttach takes the host Context as the BottomSheetListener. onCreateView then inflates the
 * sheet, finds the two option containers, lets initFromArguments show one of them and wire its
 * rows, and finally lets readArguments override the position. The arguments read are
 * "click_position", "pos", "name" and "FROM". The title shows the file name from "name". Clicks
 * report the position held at the moment of clicking.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Bottom sheet of actions for one video. The "FROM" argument picks one of two option lists. Each
 * row sends an option key and itemPosition to the host's BottomSheetListener, then calls dismiss().
 */
public class VideoOptionsSheet extends BottomSheetDialogFragment {

    /**
     * Set in onAttach from the host. Every option row calls it, so a sheet opened without
     * attaching would fail on click.
     */
    public BottomSheetListener listener;
    LinearLayout hideRow;
    LinearLayout videoListLayout;
    LinearLayout shareRow;
    LinearLayout propertiesRow;
    LinearLayout renameRow;
    LinearLayout privateListLayout;
    LinearLayout privatePropertiesRow;
    LinearLayout unlockRow;
    LinearLayout deleteRow;
    /**
     * The position sent with every option. It comes from "click_position" and may be replaced by
     * "pos".
     */
    public int itemPosition;
    private TextView titleView;
    /**
     * The "name" argument. The video-list options show only its last path segment, while the
     * private options show it unchanged.
     */
    private String fileName;

    /**
     * Runs after initFromArguments. A "pos" argument replaces itemPosition; without it the
     * "click_position" value stays. Click handlers read itemPosition when clicked.
     */
    private void readArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                itemPosition = bundle.getInt("pos", itemPosition);
                bundle.getString("name_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), "Some error occurs");
        }
    }

    private void initFromArguments(View view) {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Defaults to 0 when the argument is absent.
                itemPosition = bundle.getInt("click_position", 0);
                fileName = bundle.getString("name");
                // equalsIgnoreCase returns false for a null argument. A missing or unknown "FROM"
                // therefore wires no rows, and both containers keep the visibility set in the
                // layout.
                if ("private".equalsIgnoreCase(bundle.getString("FROM")))
                    showPrivateOptions(view);
                else if ("video_list".equalsIgnoreCase(bundle.getString("FROM"))) {
                    showVideoListOptions(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getActivity(), "some error occurs");
        }
    }

    private void bindSheetLists(View view) {
        // Must run before initFromArguments, because both show methods set visibility on these two
        // containers.
        privateListLayout = view.findViewById(R.id.lv_bottomSheet_vListPrivate);
        videoListLayout = view.findViewById(R.id.lv_bottomSheet_vList);
    }

    private void showVideoListOptions(View view) {
        privateListLayout.setVisibility(View.GONE);
        videoListLayout.setVisibility(View.VISIBLE);
        hideRow = view.findViewById(R.id.lv_hide_bottom_main);
        renameRow = view.findViewById(R.id.lv_bottomSheet_rename);
        shareRow = view.findViewById(R.id.lv_share_vList);
        propertiesRow = view.findViewById(R.id.lv_properties_main);
        titleView = view.findViewById(R.id.tv_bottomScreen_name);
        // File is used only to take the last path segment, e.g. "/storage/x/Movies/clip.mp4" shows
        // "clip.mp4".
        File file = new File(fileName);
        titleView.setText(file.getName());
        hideRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("hide", itemPosition);
                dismiss();
            }
        });

        propertiesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("properties", itemPosition);
                dismiss();
            }
        });
        renameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("rename_video_list", itemPosition);
                dismiss();
            }
        });

        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("share_video", itemPosition);
                dismiss();
            }
        });
    }

    private void showPrivateOptions(View view) {
        privateListLayout.setVisibility(View.VISIBLE);
        videoListLayout.setVisibility(View.GONE);
        privatePropertiesRow = view.findViewById(R.id.lv_propertiesPrivate);
        unlockRow = view.findViewById(R.id.lv_unLockPrivate);
        deleteRow = view.findViewById(R.id.lv_deletePrivate);
        titleView = view.findViewById(R.id.tv_bottomScreen_name);
        // Here the name is shown exactly as passed, without trimming the path.
        titleView.setText(fileName);
        unlockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("unlock_private", itemPosition);
                dismiss();
            }
        });

        deleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("delete_private", itemPosition);
                dismiss();
            }
        });

        privatePropertiesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected("properties_private", itemPosition);
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement BottomSheetListener fails at attach with a
            // ClassCastException whose message names the context.
            listener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement BottomSheetListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        // The containers are found first, then the options are chosen and wired, then "pos" is
        // applied last.
        bindSheetLists(view);
        initFromArguments(view);
        // Runs after initFromArguments, so a "pos" argument takes precedence over
        // "click_position".
        readArguments();

        return view;
    }

    public interface BottomSheetListener {
        void onOptionSelected(String option, int itemPosition);
    }
}
