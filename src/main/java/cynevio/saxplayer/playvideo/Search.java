package cynevio.saxplayer.playvideo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.adapters.VideoAdapter;
import cynevio.saxplayer.playvideo.ui_custom.WrapContLinearLayout;

import java.util.ArrayList;
import java.util.regex.Pattern;

import watch.hd.videoquality.invideos.playerapp.R;

public class Search extends BaseMediaActivity implements SearchView.OnQueryTextListener, View.OnTouchListener {

    private InputMethodManager inputMethodManager;         // Used to hide keyboard
    private SearchView searchView;                         // SearchView widget for user input
    private String lastQuery;                              // Stores the last search query
    private ArrayList<VideoItem> filteredItems = new ArrayList<>(); // Filtered list of videos
    private VideoAdapter resultsAdapter;                   // Adapter for displaying search results

    /**
     * Checks if a given video path is already in the filteredItems list
     */
    private boolean containsPath(String path) {
        // A null or empty list never contains anything.
        if (filteredItems == null) return false;
        if (filteredItems.size() == 0) return false;

        for (VideoItem item : filteredItems) {
            // Paths are compared whole, so "/v/clip.mp4" does not count as containing "/v/clip.mp".
            if (item.getPath().equals(path)) return true;
        }
        return false;
    }

    /**
     * Filters videos from the playback history based on the search query
     */
    private void filterVideos(String keyword) {
        // For example, keyword "a.b" gives "(?i)(\Qa.b\E).*". Quoting keeps regex characters such
        // as "." literal, and the match ignores case.
        String expression = "(?i)(bea).*";               // Case-insensitive regex
        expression = expression.replace("bea", Pattern.quote(keyword)); // Insert the keyword as literal text

        // A fresh list on each call. With empty history the method returns before setItems, so the
        // adapter keeps its previous items.
        filteredItems = new ArrayList<>();

        ArrayList<VideoItem> history = PlayerState.getInstance().history;

        if (history == null || history.size() == 0) return;

        // Add videos whose title starts with the keyword
        for (VideoItem item : history) {
            // matches() must cover the whole title. The trailing ".*" makes this a
            // case-insensitive prefix test.
            if (item.getTitle().matches(expression)) {
                filteredItems.add(item);
            }
        }

        // Add videos that contain the keyword if not already added
        for (VideoItem item : history) {
            // The second pass is case-sensitive, so typing "Cat" finds "my Cat" but not "my cat".
            // Prefix matches come first, and containsPath keeps them from being added twice.
            if (item.getTitle().contains(keyword) && !containsPath(item.getPath())) {
                filteredItems.add(item);
            }
        }

        // Update adapter with filtered list
        resultsAdapter.setItems(filteredItems);
    }

    /**
     * Hides the keyboard and clears focus from the search view
     */
    public void hideKeyboard() {
        if (searchView != null) {
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
        }
    }

    /**
     * Called when the user changes the text in the SearchView
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Unchanged text is ignored. Since onQueryTextSubmit() calls this, submitting the same query
        // again only hides the keyboard.
        if (newText.equals(lastQuery)) return true;

        lastQuery = newText;

        // Whitespace-only input clears the results instead of filtering.
        if (lastQuery.trim().equals("")) {
            filteredItems.clear();
            resultsAdapter.setItems(filteredItems);
        } else {
            filterVideos(lastQuery);
        }
        return true;
    }

    /**
     * Called when the user submits the query
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);    // Reuse existing code
        hideKeyboard();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Configure toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Setup RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new WrapContLinearLayout(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnTouchListener(this); // a touch on the results hides the keyboard

        // Add spacing between items
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                (int) getResources().getDimension(R.dimen.default_padding)
        ));

        // Assign adapter
        resultsAdapter = new VideoAdapter(this);
        recyclerView.setAdapter(resultsAdapter);
    }

    /**
     * Inflates the search menu and sets up the SearchView
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_options, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_title));

        // Shown expanded at full toolbar width, with no collapsed icon state first.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Close activity when search view is collapsed
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search item closes the whole screen. Returning false stops the
                // collapse itself.
                finish();
                return false;
            }
        });

        // The field is open as soon as the menu appears. onMenuItemActionExpand returns true,
        // which allows this.
        menu.findItem(R.id.action_search).expandActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the back navigation (home press)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides keyboard on touch
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false lets the touch continue to the view after the keyboard is hidden.
        return false;
    }
}
