/*
 * Lists stations fetched as JSON from the StreamsJSONURL string, filters them by region and search
 * text, and opens the player for a tapped row. loadChannels clears the station list, sends an
 * uncached Volley request whose listeners receive this fragment, and schedules itself to run again
 * every 30 seconds while the fragment is visible. parseStreams turns the "mounts" array into
 * string maps in all_channels and gathers regions from their city values, and filterChannels
 * copies the matching maps into filtered_channels, the list behind the row adapter. State is
 * shared through the "Settings" preferences: the chosen region, per-mount favourite, notification
 * and autoplay flags, and the *_to_play keys that playChannel writes for the player.
 */
package com.melsaro.imasjidlive.ui.channels;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.melsaro.imasjidlive.AppInfo;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.SettingsMain;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.player.listeners.ChannelsErrorListener;
import app.player.listeners.ChannelsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pb.a_2;

/**
 * The region callbacks look regions up by position, so whatever adapter drives them must list
 * regions in the same order as the regions field.
 */
public class ChannelsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public SearchView searchView = null;
    public SearchView.OnQueryTextListener searchQueryListener;

    /**
     * Index 0 is live, 1 is live 24x7, 2 is the unknown-status case, 3 is offline; parseStreams
     * picks one of these per entry.
     */
    public final int[] statusIcons = {R.drawable.ic_icon_livenow, R.drawable.ic_icon_live24x7, R.drawable.ic_icon_click_here, R.drawable.ic_icon_offline};
    /**
     * Index 0 is the shown icon and index 1 is 0, meaning no icon: SimpleAdapter treats a numeric
     * string bound to an ImageView as a resource id, and id 0 leaves the image empty.
     */
    public final int[] favIcons = {R.drawable.ic_star_black_24dp, 0};
    public final int[] notificationIcons = {R.drawable.ic_notifications_black_24dp, 0};
    public final int[] autoplayIcons = {R.drawable.ic_repeat_black_24dp, 0};

    /**
     * all_channels holds every entry parseStreams accepted; filtered_channels is the list the
     * adapter reads, and filterChannels clears and refills that same instance so
     * notifyDataSetChanged can update the rows.
     */
    public final ArrayList<HashMap<String, String>> all_channels = new ArrayList<>();
    public final ArrayList<HashMap<String, String>> filtered_channels = new ArrayList<>();
    public SimpleAdapter adapter;
    /**
     * Reset on every resume so filterChannels builds a new adapter and binds it to the ListView in
     * the current view.
     */
    public boolean adapterCreated = false;
    /**
     * Empty or equal to the all_regions string means no region filter is applied.
     */
    public String selectedRegion;
    public String searchQuery;
    public final ArrayList<String> regions = new ArrayList<>();
    /**
     * Search text changes only trigger filtering while this is true; loadChannels sets it false
     * when a new load starts.
     */
    public boolean dataLoaded;
    public View rootView;
    public SharedPreferences prefs;
    public ProgressBar pb;
    public RequestQueue requestQueue;
    public String errorMessage;


    //handler for refreshing streams
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper, so it runs on the UI thread; a hidden fragment skips the reload,
     * and each loadChannels call posts it again, forming the 30 second loop.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                loadChannels();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        // Holds the favourite, notification, autoplay, region and *_to_play keys this fragment
        // reads and writes.
        prefs = requireActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        pb = rootView.findViewById(R.id.progressBar);


        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auto_open_favourites", false);
        editor.apply();

        // A new request queue is made for each created view and is used by every loadChannels call
        // from then on.
        requestQueue = Volley.newRequestQueue(rootView.getContext());
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Throws if the activity has no support action bar.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.app_name));
        // Must come before loadChannels so the next filterChannels call makes a fresh adapter for
        // this view instead of notifying an old one.
        adapterCreated = false;
        loadChannels();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh while the fragment is not resumed; onResume restarts it through
        // loadChannels.
        handler.removeCallbacks(refreshRunnable);
    }


    /**
     * Shows the progress bar and empties all_channels before the request, so parsed results from a
     * reload replace the old list rather than adding to it; filtered_channels keeps the old rows
     * until the next filter pass.
     */
    public void loadChannels() {
        pb.setVisibility(View.VISIBLE);

        all_channels.clear();
        dataLoaded = false;

        //restore selected region
        selectedRegion = prefs.getString("selectedRegion", "");

        //load station data
        requestQueue.getCache().clear();
        Request<JSONObject> request = new JsonObjectRequest(getString(R.string.StreamsJSONURL),
                new ChannelsResponseListener(this),
                new ChannelsErrorListener(this)
        );
        request.setShouldCache(false);
        requestQueue.add(request);

        //refresh stream details every 30 seconds
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 30000);
    }


    /**
     * Each text field is kept only when it is present, not empty and not the literal "null" that
     * getString gives for a JSON null; otherwise it is blank, and genre falls back to "Other". Any
     * exception ends the loop, keeps the entries already added, logs the error and passes it to
     * a_2.b.
     */
    public void parseStreams(JSONObject result) {
        try {
            regions.clear();
            JSONArray entries = result.getJSONArray("mounts");
            for (int i = 0; i < entries.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                String stationFavouriteName = "";
                String stationNotificationName = "";
                String stationAutoplayName = "";

                JSONObject entryObject = entries.getJSONObject(i);

                //get stream name
                if ((entryObject.has("sname")) && (!entryObject.getString("sname").isEmpty()) && (!entryObject.getString("sname").equals("null"))) {
                    map.put("streamname", entryObject.getString("sname").trim());
                } else {
                    map.put("streamname", "");
                }

                //get mount name
                if ((entryObject.has("mname")) && (!entryObject.getString("mname").isEmpty()) && (!entryObject.getString("mname").equals("null"))) {
                    map.put("mountname", entryObject.getString("mname"));
                    // The preference keys are built from the mount name: with mname "abc" the
                    // favourite key is "favourite_abc" and the notification key is the
                    // short_product_name string followed by "_notification_abc".
                    stationFavouriteName = "favourite_" + entryObject.getString("mname");
                    stationNotificationName = getString(R.string.short_product_name) + "_notification_" + entryObject.getString("mname");
                    stationAutoplayName = getString(R.string.short_product_name) + "_autoplay_" + entryObject.getString("mname");
                } else {
                    map.put("mountname", "");
                }

                //get stream url
                if ((entryObject.has("streamurl")) && (!entryObject.getString("streamurl").isEmpty()) && (!entryObject.getString("streamurl").equals("null"))) {
                    map.put("streamurl", entryObject.getString("streamurl"));
                } else if ((entryObject.has("mname")) && (!entryObject.getString("mname").isEmpty()) && (!entryObject.getString("mname").equals("null"))) {
                    // Without its own streamurl, a mount's URL is the StreamURL string with the
                    // mount name appended; with no mount name either, the URL is blank.
                    map.put("streamurl", getString(R.string.StreamURL) + entryObject.getString("mname"));
                } else {
                    map.put("streamurl", "");
                }

                //get location
                if ((entryObject.has("location")) && (!entryObject.getString("location").isEmpty()) && (!entryObject.getString("location").equals("null"))) {
                    map.put("location", entryObject.getString("location"));
                } else {
                    map.put("location", "");
                }

                //get city
                if ((entryObject.has("city")) && (!entryObject.getString("city").isEmpty()) && (!entryObject.getString("city").equals("null"))) {
                    map.put("city", entryObject.getString("city"));
                } else {
                    map.put("city", "");
                }

                //get country
                if ((entryObject.has("country")) && (!entryObject.getString("country").isEmpty()) && (!entryObject.getString("country").equals("null"))) {
                    map.put("country", entryObject.getString("country"));
                } else {
                    map.put("country", "");
                }

                //get genre
                if ((entryObject.has("genre")) && (!entryObject.getString("genre").isEmpty()) && (!entryObject.getString("genre").equals("null"))) {
                    map.put("genre", entryObject.getString("genre"));
                } else {
                    map.put("genre", "Other");
                }

                //get web_url
                if ((entryObject.has("web_url")) && (!entryObject.getString("web_url").isEmpty()) && (!entryObject.getString("web_url").equals("null"))) {
                    map.put("website", entryObject.getString("web_url"));
                } else {
                    map.put("website", "");
                }

                //get rec_url
                if ((entryObject.has("rec_url")) && (!entryObject.getString("rec_url").isEmpty()) && (!entryObject.getString("rec_url").equals("null"))) {
                    map.put("recordings_url", entryObject.getString("rec_url"));
                } else {
                    map.put("recordings_url", "");
                }

                //get recordings_platform
                if ((entryObject.has("recordings_platform")) && (!entryObject.getString("recordings_platform").isEmpty()) && (!entryObject.getString("recordings_platform").equals("null"))) {
                    map.put("recordings_platform", entryObject.getString("recordings_platform"));
                } else {
                    map.put("recordings_platform", "");
                }

                //get donate_url
                if ((entryObject.has("donate_url")) && (!entryObject.getString("donate_url").isEmpty()) && (!entryObject.getString("donate_url").equals("null"))) {
                    map.put("donate_url", entryObject.getString("donate_url"));
                } else {
                    map.put("donate_url", "");
                }

                //get donate_message
                if ((entryObject.has("donate_message")) && (!entryObject.getString("donate_message").isEmpty()) && (!entryObject.getString("donate_message").equals("null"))) {
                    map.put("donate_message", entryObject.getString("donate_message"));
                } else {
                    map.put("donate_message", "");
                }

                //get salaah_times_url
                if ((entryObject.has("salaah_times_url")) && (!entryObject.getString("salaah_times_url").isEmpty()) && (!entryObject.getString("salaah_times_url").equals("null"))) {
                    map.put("salaah_times_url", entryObject.getString("salaah_times_url"));
                } else {
                    map.put("salaah_times_url", "");
                }

                //get logo_url
                if ((entryObject.has("logo_url")) && (!entryObject.getString("logo_url").isEmpty()) && (!entryObject.getString("logo_url").equals("null"))) {
                    map.put("logo_url", entryObject.getString("logo_url"));
                } else {
                    map.put("logo_url", "");
                }

                //get map_url
                if ((entryObject.has("map_url")) && (!entryObject.getString("map_url").isEmpty()) && (!entryObject.getString("map_url").equals("null"))) {
                    map.put("map_url", entryObject.getString("map_url"));
                } else {
                    map.put("map_url", "");
                }

                //get sponsored
                if ((entryObject.has("sponsored")) && entryObject.getString("sponsored").equalsIgnoreCase("yes")) {
                    map.put("sponsored", "Sponsored");
                } else { //clear the sponsored label if not a sponsored mount
                    map.put("sponsored", "");
                }

                //get disable_subscription
                if ((entryObject.has("disable_subscription")) && entryObject.getString("disable_subscription").equalsIgnoreCase("yes")) {
                    map.put("disable_subscription", "Yes");
                } else {
                    map.put("disable_subscription", "No");
                }

                //get ethos
                if ((entryObject.has("ethos")) && (!entryObject.getString("ethos").isEmpty()) && (!entryObject.getString("ethos").equals("null"))) {
                    map.put("ethos", entryObject.getString("ethos"));
                } else {
                    map.put("ethos", "");
                }

                //get stream status
                int sindicator;
                // Status is matched case-insensitively: "green" is live, "red" is offline,
                // "live24x7" is live 24x7, and a missing or other value shows "Click For More
                // Info".
                if ((entryObject.has("sstatus")) && (entryObject.getString("sstatus").equalsIgnoreCase("green"))) {
                    map.put("streamstatus", "Live");
                    sindicator = statusIcons[0];
                } else if ((entryObject.has("sstatus")) && (entryObject.getString("sstatus").equalsIgnoreCase("red"))) {
                    map.put("streamstatus", "Offline");
                    sindicator = statusIcons[3];
                } else if ((entryObject.has("sstatus")) && (entryObject.getString("sstatus").equalsIgnoreCase("live24x7"))) {
                    map.put("streamstatus", "Live 24x7");
                    sindicator = statusIcons[1];
                } else {
                    map.put("streamstatus", "Click For More Info");
                    sindicator = statusIcons[2];
                }
                // Icon ids are stored as strings because every map value is a String;
                // SimpleAdapter parses them back to resource ids when binding.
                map.put("stream_indicator", Integer.toString(sindicator));

                //get favorite status
                map.put("fav_indicator", Integer.toString(favIcons[1]));
                // The star appears only when the mount has a name and its favourite flag is true
                // in preferences.
                if (!stationFavouriteName.isEmpty()) {
                    if (prefs.getBoolean(stationFavouriteName, false)) {
                        map.put("fav_indicator", Integer.toString(favIcons[0]));
                    }
                }

                //get notification status
                map.put("notification_indicator", Integer.toString(notificationIcons[1]));
                if (!stationNotificationName.isEmpty()) {
                    // Notification and autoplay icons appear only when the stored value is exactly
                    // "Subscribed".
                    String notificationStatus = prefs.getString(stationNotificationName, "");
                    if ((notificationStatus != null) && (notificationStatus.equals("Subscribed"))) {
                        map.put("notification_indicator", Integer.toString(notificationIcons[0]));
                    }
                }

                //get autoplay status
                map.put("autoplay_indicator", Integer.toString(autoplayIcons[1]));
                if (!stationAutoplayName.isEmpty()) {
                    String autoplayStatus = prefs.getString(stationAutoplayName, "");
                    if ((autoplayStatus != null) && (autoplayStatus.equals("Subscribed"))) {
                        map.put("autoplay_indicator", Integer.toString(autoplayIcons[0]));
                    }
                }

                //if station has Android specifc indicator, then put in the list to show to the user
                if ((entryObject.has("android_visible")) && entryObject.getString("android_visible").equals("1")) {
                    if (!entryObject.has("debug_only") || !entryObject.getString("debug_only").equalsIgnoreCase("yes")) {
                        // An entry is skipped when the text form of its map already appears within
                        // the text of the list, so a mount repeated with every field equal is
                        // listed once.
                        if (!String.valueOf(all_channels).contains(String.valueOf(map))) {
                            all_channels.add(map);
                            //build list of regions
                            String city = map.get("city");
                            // Regions keep first-seen order with no duplicates or empty cities, so
                            // the position order matches onItemSelected lookups.
                            if ((city != null) && (!city.isEmpty()) && (!regions.contains(city))) {
                                regions.add(city);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JsonParser", "unexpected JSON exception", e);
            a_2.b(requireActivity(), "Error: " + e, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("JsonParser", "unexpected exception", e);
            a_2.b(requireActivity(), "Error: " + e, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * With no stations the error dialog is shown and the list is left as it was. Otherwise each
     * station must match the chosen region's city ignoring case, and any search text must be a
     * case-insensitive substring of the stream name or mount name; for example "nor" matches a
     * stream named "North Masjid".
     */
    public void filterChannels() {
        if (all_channels.isEmpty()) {
            errorMessage = getString(R.string.no_channels_error);
            showErrorDialog();

        } else {
            filtered_channels.clear();
            for (int i = 0; i < all_channels.size(); i++) {
                HashMap<String, String> session = all_channels.get(i);

                //exclude regions that are not selected
                if ((selectedRegion != null) && (!selectedRegion.isEmpty()) && (!selectedRegion.equals(getString(R.string.all_regions)))) {
                    String city = session.get("city");
                    // parseStreams puts a city in every map, blank if absent, so this check holds
                    // for maps from there.
                    Objects.requireNonNull(city);
                    if (!city.equalsIgnoreCase(selectedRegion)) {
                        continue;
                    }
                }

                //exclude streams that do not contain text entered in the search box
                if ((searchQuery != null) && (!searchQuery.isEmpty())) {
                    String channel_name = session.get("streamname");
                    Objects.requireNonNull(channel_name);
                    String session_name = session.get("mountname");
                    if ((!channel_name.toLowerCase().contains(searchQuery.toLowerCase())) && (!session_name.toLowerCase().contains(searchQuery.toLowerCase()))) {
                        continue;
                    }
                }

                filtered_channels.add(session);
            }

            //don't update app UI if Fragment is no longer attached
            if (isVisible()) {
                if (adapterCreated) {
                    adapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);

                } else {
                    adapterCreated = true;

                    //create station list
                    ListView m_list = rootView.findViewById(R.id.user_list);
                    // Each key is bound to the row view of the same position: stream name, status
                    // icon, genre, sponsored label, then the favourite, notification and autoplay
                    // icons.
                    adapter = new SimpleAdapter(getContext(), filtered_channels, R.layout.station_row, new String[]{"streamname", "stream_indicator", "genre", "sponsored", "fav_indicator", "notification_indicator", "autoplay_indicator"}, new int[]{R.id.streamname, R.id.streamstatus, R.id.genre, R.id.sponsored, R.id.favIcon, R.id.notificationsIcon, R.id.autoplayIcon});
                    m_list.setAdapter(adapter);
                    pb.setVisibility(View.GONE);
                    m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //get selected station
                            final HashMap<String, String> soptions = filtered_channels.get(position);

                            playChannel(prefs, soptions, Navigation.findNavController(view));
                        }
                    });
                }
            }
        }
    }


    //region selection callbacks
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen region is saved so the next loadChannels restores it; refiltering waits until
        // stations exist.
        selectedRegion = regions.get(position);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedRegion", selectedRegion);
        editor.apply();

        if (!all_channels.isEmpty()) {
            filterChannels();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the all_regions string is stored, which filterChannels treats as
        // no region filter.
        selectedRegion = getString(R.string.all_regions);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedRegion", selectedRegion);
        editor.apply();

        if (!all_channels.isEmpty()) {
            filterChannels();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets normal menu handling go on after these cases. Any item not listed
        // here sets the search listener on searchView again.
        switch (item.getItemId()) {
            case R.id.reload_btn:
                loadChannels();
                break;

            case R.id.settings:
                startActivity(new Intent(getContext(), SettingsMain.class));
                break;

            case R.id.app_info:
                startActivity(new Intent(getContext(), AppInfo.class));
                break;

            case R.id.action_search:
                break;

            default:
                searchView.setOnQueryTextListener(searchQueryListener);
        }
        return false;
    }


    /**
     * Builds the search box, widens it to the full bar width, and sets its searchable info from
     * the hosting activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //get search manager
        inflater.inflate(R.menu.menu_channels, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);

        //expand to full width on initial loading of menu
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }

        //default search
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            searchQueryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    //filter data whenever the search text changes
                    searchQuery = newText;
                    if (dataLoaded) { //prevent filterdata being called too early
                        filterChannels();
                    }
                    return false;
                }
            };
            searchView.setOnQueryTextListener(searchQueryListener);
        }
    }


    /**
     * RETRY calls onResume directly, which resets the adapter flag and starts a new load. Wifi
     * Settings shows the progress bar and opens the wireless settings screen; loading starts again
     * when the fragment resumes on return.
     */
    public void showErrorDialog() {
        //display error message to the user
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setMessage(errorMessage);
        adb.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onResume();
            }
        });
        adb.setNeutralButton("Wifi Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pb.setVisibility(View.VISIBLE);
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Writes the chosen channel to the *_to_play preferences and opens the player on it; channel
     * rows and favourites rows open it this way.
     */
    public static void playChannel(SharedPreferences prefs, HashMap<String, String> soptions, NavController navController) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("streamurl_to_play", soptions.get("streamurl"));
        editor.putString("streamname_to_play", soptions.get("streamname"));
        editor.putString("mountname_to_play", soptions.get("mountname"));
        editor.putString("location_to_play", soptions.get("location"));
        editor.putString("website_to_play", soptions.get("website"));
        editor.putString("recordingsurl_to_play", soptions.get("recordings_url"));
        editor.putString("recordings_platform_to_play", soptions.get("recordings_platform"));
        editor.putString("donateurl_to_play", soptions.get("donate_url"));
        editor.putString("donate_message_to_play", soptions.get("donate_message"));
        editor.putString("salaah_times_url_to_play", soptions.get("salaah_times_url"));
        editor.putString("logo_url_to_play", soptions.get("logo_url"));
        editor.putString("map_url_to_play", soptions.get("map_url"));
        editor.putString("disable_subscription_to_play", soptions.get("disable_subscription"));
        editor.putString("ethos_to_play", soptions.get("ethos"));
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // values are readable through the same preferences before the player opens.
        editor.apply();

        //open the player
        navController.navigate(R.id.navigation_player, null);
    }
}
