/*
 * Shows the user's favourite streams. On each resume, and every 30 seconds while the fragment
 * stays added, it fetches the stream list JSON with Volley and parseMounts turns each entry into a
 * string map. Only entries starred in the "Settings" preferences, marked visible for Android and
 * not debug-only are kept. refreshList then filters those rows by the search text into
 * filteredFavourites, which backs a SimpleAdapter on the list view, and a tap hands the tapped
 * filtered row to ChannelsFragment.playChannel. onCreateView must run before loadStreams, because
 * it creates the preferences, progress bar and request queue that loading uses.
 */
package com.melsaro.imasjidlive.ui.favourites;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.melsaro.imasjidlive.AppInfo;
import com.melsaro.imasjidlive.ui.channels.ChannelsFragment;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.SettingsMain;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesFragment extends Fragment {
    public ProgressBar progressBar;
    /**
     * Current search text set by the query listener; null or empty means every favourite is shown.
     */
    public String query;
    public RequestQueue requestQueue;
    public SearchView searchView = null;
    public SearchView.OnQueryTextListener queryListener;
    /**
     * Every favourite row from the latest response; cleared at the start of each load and refilled
     * by parseMounts.
     */
    public final ArrayList<HashMap<String, String>> favourites = new ArrayList<>();
    public SimpleAdapter adapter;
    /**
     * The rows matching query. This same list instance is given to the adapter, so clearing and
     * refilling it and then calling notifyDataSetChanged updates the view without a new adapter.
     */
    public final ArrayList<HashMap<String, String>> filteredFavourites = new ArrayList<>();
    /**
     * False until refreshList builds the adapter. onResume resets it so the adapter is bound to
     * the list view of the current view hierarchy.
     */
    public boolean adapterSet = false;
    public SharedPreferences prefs;
    /**
     * Set only after a response is parsed; query changes refilter only once this is true, so
     * typing before the first answer does not run refreshList.
     */
    public boolean dataLoaded;
    /**
     * Once true, the empty-favourites dialog is not built again by this fragment instance.
     */
    public boolean emptyDialogShown = false;
    public String dialogMessage;
    /**
     * Kept for view lookups and for finding the NavController in refreshList.
     */
    public View rootView;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search, reload, settings and info items
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        // Private "Settings" store that parseMounts reads for favourite, notification and autoplay
        // flags and that refreshList reads and writes for auto_open_favourites.
        prefs = requireActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        progressBar = rootView.findViewById(R.id.progressBar);

        // One queue per created view; loadStreams adds to it and onPause cancels everything in it.
        requestQueue = Volley.newRequestQueue(rootView.getContext());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment. Resetting adapterSet makes the next refreshList
        // create a fresh adapter for the current list view, and loadStreams starts both the fetch
        // and the 30-second refresh cycle.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Favourites");
        adapterSet = false;
        loadStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scheduled refresh so no reload starts while the fragment is paused; onResume
        // starts a new cycle.
        handler.removeCallbacks(refreshTask);
        // A pending load is dropped too, so no answer reaches a fragment that has been left.
        requestQueue.cancelAll(request -> true);
    }

    // stream status icons                  0:live              1:live 247          2: more info        3:offline
    public final int streamStatusIcons[] = new int[]{R.drawable.ic_icon_livenow, R.drawable.ic_icon_live24x7, R.drawable.ic_icon_click_here, R.drawable.ic_icon_offline};
    /**
     * Index 0 is the icon for an enabled state. Index 1 is 0, which as an image resource leaves
     * the icon view empty; autoplayIcons below works the same way.
     */
    public final int notificationIcons[] = {R.drawable.ic_notifications_black_24dp, 0};
    public final int autoplayIcons[] = {R.drawable.ic_repeat_black_24dp, 0};

    // auto refresh stream status
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper by loadStreams. The isAdded check keeps a timer that fires after
     * the fragment is detached from touching views or resources.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                loadStreams();
            }
        }
    };

    /**
     * Starts a fresh load and restarts the 30-second timer. Any earlier pending refresh is removed
     * first, so at most one is queued, and a manual reload pushes the next automatic one back to a
     * full 30 seconds.
     */
    public void loadStreams() {
        favourites.clear();
        progressBar.setVisibility(View.VISIBLE);
        // The flag is lowered until the new answer is parsed, so search typing meanwhile does not
        // refilter a list that is being rebuilt.
        dataLoaded = false;

        // Clearing the cache here and turning caching off for the request below makes each poll
        // fetch live stream status rather than a stored copy.
        requestQueue.getCache().clear();

        Request<JSONObject> request =
                new JsonObjectRequest(getString(R.string.StreamsJSONURL),
                        response -> {
                            // Volley delivers this on the main thread, so parsing and updating the
                            // list view here happen on the UI thread in order: parse, mark loaded,
                            // then refresh.
                            parseMounts(response);
                            dataLoaded = true;

                            refreshList(this);
                        },
                        error -> {
                            Log.e("getmounts", "Error: " + error);
                            // On failure refreshList is not called, so filteredFavourites is left
                            // as it was and the list keeps showing the rows from the last
                            // successful load.
                            progressBar.setVisibility(View.GONE);
                        });

        request.setShouldCache(false);      // disable
        requestQueue.add(request);

        // remove already pending callbacks
        handler.removeCallbacks(refreshTask);

        // check every 30 sec
        handler.postDelayed(refreshTask, 30 * 1000);
    }

    /**
     * Turns each element of the "mounts" array into a row that always carries every key, so the
     * adapter and the requireNonNull calls in refreshList never meet a missing key. Values that
     * are absent, empty or the text "null" become "", except genre, which becomes "Other".
     */
    public void parseMounts(JSONObject response) {
        try {
            JSONArray jArray = response.getJSONArray("mounts");

            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> row = new HashMap<>();
                // These stay empty when mname is missing; then no preference lookups run and the
                // row can never qualify as a favourite.
                String favourite_key = "";
                String necessary_key = "";
                String autoplay_key = "";

                JSONObject jsonObject = jArray.getJSONObject(i);
                // A value stored as the literal text "null" is treated the same as an absent
                // field.
                if (jsonObject.has("sname") && !jsonObject.getString("sname").isEmpty() && !jsonObject.getString("sname").equals("null")) {
                    // Only the stream name is trimmed, because it is the field shown and matched
                    // by search.
                    row.put("streamname", jsonObject.getString("sname").trim());
                } else {
                    row.put("streamname", "");
                }
                if (jsonObject.has("mname") && !jsonObject.getString("mname").isEmpty() && !jsonObject.getString("mname").equals("null")) {
                    row.put("mountname", jsonObject.getString("mname"));
                    // Each key is built from the mount name, e.g. mname "abc" gives
                    // "favourite_abc"; the other two keys are prefixed with the short product name
                    // string.
                    favourite_key = "favourite_" + jsonObject.getString("mname");
                    necessary_key = getString(R.string.short_product_name) + "_notification_" + jsonObject.getString("mname");
                    autoplay_key = getString(R.string.short_product_name) + "_autoplay_" + jsonObject.getString("mname");
                } else {
                    row.put("mountname", "");
                }
                if (jsonObject.has("streamurl") && !jsonObject.getString("streamurl").isEmpty() && !jsonObject.getString("streamurl").equals("null")) {
                    row.put("streamurl", jsonObject.getString("streamurl"));
                } else if (jsonObject.has("mname") && !jsonObject.getString("mname").isEmpty() && !jsonObject.getString("mname").equals("null")) {
                    // With no streamurl field, the URL is the StreamURL resource followed by the
                    // mount name.
                    row.put("streamurl", getString(R.string.StreamURL) + jsonObject.getString("mname"));
                } else {
                    row.put("streamurl", "");
                }
                if (jsonObject.has("location") && !jsonObject.getString("location").isEmpty() && !jsonObject.getString("location").equals("null")) {
                    row.put("location", jsonObject.getString("location"));
                } else {
                    row.put("location", "");
                }
                if (jsonObject.has("city") && !jsonObject.getString("city").isEmpty() && !jsonObject.getString("city").equals("null")) {
                    row.put("city", jsonObject.getString("city"));
                } else {
                    row.put("city", "");
                }
                if (jsonObject.has("country") && !jsonObject.getString("country").isEmpty() && !jsonObject.getString("country").equals("null")) {
                    row.put("country", jsonObject.getString("country"));
                } else {
                    row.put("country", "");
                }
                if (jsonObject.has("genre") && !jsonObject.getString("genre").isEmpty() && !jsonObject.getString("genre").equals("null")) {
                    row.put("genre", jsonObject.getString("genre"));
                } else {
                    row.put("genre", "Other");
                }
                if (jsonObject.has("web_url") && !jsonObject.getString("web_url").isEmpty() && !jsonObject.getString("web_url").equals("null")) {
                    row.put("website", jsonObject.getString("web_url"));
                } else {
                    row.put("website", "");
                }
                if (jsonObject.has("rec_url") && !jsonObject.getString("rec_url").isEmpty() && !jsonObject.getString("rec_url").equals("null")) {
                    row.put("recordings_url", jsonObject.getString("rec_url"));
                } else {
                    row.put("recordings_url", "");
                }
                if (jsonObject.has("recordings_platform") && !jsonObject.getString("recordings_platform").isEmpty() && !jsonObject.getString("recordings_platform").equals("null")) {
                    row.put("recordings_platform", jsonObject.getString("recordings_platform"));
                } else {
                    row.put("recordings_platform", "");
                }
                if (jsonObject.has("donate_url") && !jsonObject.getString("donate_url").isEmpty() && !jsonObject.getString("donate_url").equals("null")) {
                    row.put("donate_url", jsonObject.getString("donate_url"));
                } else {
                    row.put("donate_url", "");
                }
                if (jsonObject.has("donate_message") && !jsonObject.getString("donate_message").isEmpty() && !jsonObject.getString("donate_message").equals("null")) {
                    row.put("donate_message", jsonObject.getString("donate_message"));
                } else {
                    row.put("donate_message", "");
                }
                if (jsonObject.has("salaah_times_url") && !jsonObject.getString("salaah_times_url").isEmpty() && !jsonObject.getString("salaah_times_url").equals("null")) {
                    row.put("salaah_times_url", jsonObject.getString("salaah_times_url"));
                } else {
                    row.put("salaah_times_url", "");
                }
                if (jsonObject.has("logo_url") && !jsonObject.getString("logo_url").isEmpty() && !jsonObject.getString("logo_url").equals("null")) {
                    row.put("logo_url", jsonObject.getString("logo_url"));
                } else {
                    row.put("logo_url", "");
                }
                if (jsonObject.has("map_url") && !jsonObject.getString("map_url").isEmpty() && !jsonObject.getString("map_url").equals("null")) {
                    row.put("map_url", jsonObject.getString("map_url"));
                } else {
                    row.put("map_url", "");
                }
                // Any case of "yes" gives the text "Sponsored", which the adapter shows directly;
                // any other value shows nothing.
                if (jsonObject.has("sponsored") && jsonObject.getString("sponsored").equalsIgnoreCase("yes")) {
                    row.put("sponsored", "Sponsored");
                } else {
                    row.put("sponsored", "");
                }
                if (jsonObject.has("disable_subscription") && jsonObject.getString("disable_subscription").equalsIgnoreCase("yes")) {
                    row.put("disable_subscription", "Yes");
                } else {
                    // Normalised to exactly "Yes" or "No" whatever the feed sends.
                    row.put("disable_subscription", "No");
                }
                if (jsonObject.has("ethos") && !jsonObject.getString("ethos").isEmpty() && !jsonObject.getString("ethos").equals("null")) {
                    row.put("ethos", jsonObject.getString("ethos"));
                } else {
                    row.put("ethos", "");
                }

                // The status text maps, in any letter case, as green to Live, red to Offline and
                // live24x7 to Live 24x7; anything else or a missing field gives the more-info
                // entry.
                int streamState;         // stream status

                if (jsonObject.has("sstatus") && jsonObject.getString("sstatus").equalsIgnoreCase("green")) {

                    row.put("streamstatus", "Live");
                    streamState = streamStatusIcons[0];
                } else if (jsonObject.has("sstatus") && jsonObject.getString("sstatus").equalsIgnoreCase("red")) {

                    row.put("streamstatus", "Offline");
                    streamState = streamStatusIcons[3];
                } else if (jsonObject.has("sstatus") && jsonObject.getString("sstatus").equalsIgnoreCase("live24x7")) {

                    row.put("streamstatus", "Live 24x7");
                    streamState = streamStatusIcons[1];
                } else {

                    row.put("streamstatus", "Click For More Info");
                    streamState = streamStatusIcons[2];
                }
                // The drawable id is stored as text; SimpleAdapter binds it to the status image
                // view in the row layout.
                row.put("stream_indicator", Integer.toString(streamState));

                // Every kept row is a favourite; the value 0 leaves the star icon view empty.
                row.put("fav_indicator", "0");

                row.put("notification_indicator", Integer.toString(notificationIcons[1]));

                // The bell icon shows only when the stored value under the notification key is
                // exactly "Subscribed"; otherwise the empty default set above stays.
                if (!necessary_key.isEmpty()) {
                    String saved_data = prefs.getString(necessary_key, "");
                    if (saved_data != null && saved_data.equals("Subscribed")) {
                        row.put("notification_indicator", Integer.toString(notificationIcons[0]));
                    }
                }

                row.put("autoplay_indicator", Integer.toString(autoplayIcons[1]));

                // The autoplay icon follows the same rule, using its own key.
                if (!autoplay_key.isEmpty()) {
                    String saved_data = prefs.getString(autoplay_key, "");
                    if (saved_data != null && saved_data.equals("Subscribed")) {
                        row.put("autoplay_indicator", Integer.toString(autoplayIcons[0]));
                    }
                }

                // A row is kept only if all of these hold: it has a mount name, its favourite flag
                // is true, android_visible is "1", and debug_only is absent or not "yes". Its
                // string form must also not already appear in the list's string form, so a row
                // repeated in the feed is added once.
                if (!favourite_key.isEmpty() && prefs.getBoolean(favourite_key, false) && jsonObject.has("android_visible") && jsonObject.getString("android_visible").equals("1") && (!jsonObject.has("debug_only") || !jsonObject.getString("debug_only").equalsIgnoreCase("yes")) && !String.valueOf(favourites).contains(String.valueOf(row))) {
                    favourites.add(row);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the failing element. Rows added before it stay in favourites, and
            // the response handler still marks data loaded and calls refreshList.
            Log.e("JsonParser", "unexpected JSON exception", e);
            pb.a_2.b(requireActivity(), "Error: " + e, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other exception ends parsing the same way as a JSON error.
            Log.e("JsonParser", "unexpected exception", e);
            pb.a_2.b(requireActivity(), "Error: " + e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Reuses the channels menu. The search item's action view becomes the SearchView, widened
        // to full width.
        inflater.inflate(R.menu.menu_channels, menu);

        // locate the search menu item
        MenuItem searchViewItem = menu.findItem(R.id.action_search);

        // set up the search view
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchViewItem != null) {
            searchView = (SearchView) searchViewItem.getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }

        // Stays null when the menu has no search item, and then no query listener is attached.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    // Each change stores the text and, once data is loaded, refilters at once.
                    // Returning false leaves the SearchView's default handling in place.
                    query = newText;

                    if (dataLoaded) {
                        refreshList(FavouritesFragment.this);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Submit adds nothing, because filtering already happens as the text changes.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    /**
     * listview item click listener. Opens the player for the clicked channel.
     */
    private static class List_item_click implements ListView.OnItemClickListener {
        /**
         * Weak so the listener held by the list view does not keep the fragment alive; once
         * cleared, clicks are ignored.
         */
        WeakReference<FavouritesFragment> weakRef;

        List_item_click(FavouritesFragment ref) {
            weakRef = new WeakReference<>(ref);
        }

        /**
         * open the player for the clicked list item
         */
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            FavouritesFragment ref = weakRef.get();
            if (ref == null) {
                return;
            }

            ArrayList<HashMap<String, String>> my_favourites = ref.filteredFavourites;

            // send the stream data to the player fragment
            // Position indexes filteredFavourites, the list the adapter shows, not the full
            // favourites list.
            ChannelsFragment.playChannel(ref.prefs, my_favourites.get(position),
                    Navigation.findNavController(ref.requireActivity(), R.id.nav_host_fragment));
        }
    }

    /**
     * Static and driven entirely by the passed fragment's fields. With no favourites it either
     * auto-navigates to channels, once per stored flag, or shows the explanatory dialog. Otherwise
     * it refilters filteredFavourites by the query and either notifies the existing adapter or
     * builds and binds a new one.
     */
    public static void refreshList(FavouritesFragment ref) {
        // Also reached when the response had no qualifying rows or parsing failed part way. The
        // progress bar is hidden on this branch too.
        if (ref.favourites.isEmpty()) {
            ref.progressBar.setVisibility(View.GONE);
            // Get the value of the auto open favourites condition
            boolean autoOpenFavourites = ref.prefs.getBoolean("auto_open_favourites", false);

            if (autoOpenFavourites) {
                // Reset the auto open favourites so it doesn't keep opening the Channel fragment.
                SharedPreferences.Editor editor = ref.prefs.edit();
                editor.putBoolean("auto_open_favourites", false);
                // The flag is cleared before navigating, so the redirect happens only once per
                // time it is set.
                editor.apply();

                // go to the Channel fragment
                NavController navController = Navigation.findNavController(ref.rootView);
                // Inclusive false pops back to channels and keeps it as the current screen when it
                // is on the back stack.
                navController.popBackStack(R.id.navigation_channels, false);
                // MainActivity opens favourites in place of the channels screen, so channels may not
                // be on the stack to pop back to: then favourites is replaced by channels.
                if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.navigation_favourites) {
                    // Replaces favourites with channels, popping favourites off the stack, so Back
                    // does not return to the empty page.
                    navController.navigate(R.id.navigation_channels, null, new NavOptions.Builder().setPopUpTo(R.id.navigation_favourites, true).build());
                }
            } else {
                // show the dialog if not already shown
                if (!ref.emptyDialogShown) {
                    // set dismissed flag so the dialog only shows once per show of the fragment
                    ref.emptyDialogShown = true;

                    ref.dialogMessage = "No favourites set. Please add channels to favourites to use this page." + "\n\n" + "Use the star button on the player page to add a channel to favourites.";
                    // show a dialog explaining how to add favourites
                    AlertDialog.Builder userMessage = new AlertDialog.Builder(ref.getContext());
                    userMessage.setMessage(ref.dialogMessage);
                    // Not cancelable, so the dialog closes only through its OK button.
                    userMessage.setCancelable(false);
                    userMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // dismisses the dialog to proceed
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    userMessage.show();
                }
            }
        } else {
            ref.filteredFavourites.clear();
            // filter channels according to search text
            for (int i = 0; i < ref.favourites.size(); i++) {
                HashMap<String, String> row = ref.favourites.get(i);
                // Matching is a case-insensitive substring test on stream name or mount name; e.g.
                // query "mas" keeps a row named "Central Masjid".
                if (ref.query == null || ref.query.isEmpty()
                        || Objects.requireNonNull(row.get("streamname")).toLowerCase().contains(ref.query.toLowerCase())
                        || Objects.requireNonNull(row.get("mountname")).toLowerCase().contains(ref.query.toLowerCase())) {
                    ref.filteredFavourites.add(row);
                }
            }

            // set the adapter that populates the listview
            if (ref.isAdded()) {
                // With an adapter already bound to filteredFavourites, notifying it redraws the
                // refiltered rows.
                if (ref.adapterSet) {
                    ref.adapter.notifyDataSetChanged();
                    ref.progressBar.setVisibility(View.GONE);
                } else {
                    ref.adapterSet = true;
                    // On the first fill for this view, the seven keys are mapped in order onto the
                    // row layout's views, and the click listener is attached once alongside the
                    // adapter.
                    ListView lv = ref.rootView.findViewById(R.id.user_list);

                    ref.adapter = new SimpleAdapter(
                            ref.getContext(),
                            ref.filteredFavourites, R.layout.station_row,
                            new String[]{"streamname", "stream_indicator", "genre", "sponsored", "fav_indicator", "notification_indicator", "autoplay_indicator"},
                            new int[]{R.id.streamname, R.id.streamstatus,
                                    R.id.genre, R.id.sponsored,
                                    R.id.favIcon, R.id.notificationsIcon, R.id.autoplayIcon});

                    // The adapter is attached only when the fragment is added, because it needs
                    // the fragment's context and view.
                    lv.setAdapter(ref.adapter);
                    ref.progressBar.setVisibility(View.GONE);

                    // handle List item clicks
                    lv.setOnItemClickListener(new List_item_click(ref));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every branch returns false. Reload reruns loadStreams and restarts its timer, while
        // settings and app info each start their own activity.
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.action_search) {
            return false;
        } else if (menuItemId == R.id.reload_btn) {
            loadStreams();
            return false;
        } else if (menuItemId == R.id.settings) {
            Intent settings_activity = new Intent(getContext(), SettingsMain.class);
            startActivity(settings_activity);
            return false;
        } else if (menuItemId == R.id.app_info) {
            Intent app_info = new Intent(getContext(), AppInfo.class);
            startActivity(app_info);
            return false;
        }
        // Any other item attaches the stored query listener to the search view again before
        // returning.
        searchView.setOnQueryTextListener(queryListener);
        return false;
    }
}
