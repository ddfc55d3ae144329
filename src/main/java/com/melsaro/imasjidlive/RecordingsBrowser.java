/*
 * Fetches a channel's recordings as JSON, lets the user narrow them by category, minimum duration,
 * title text and date, and opens the chosen one in RecordingsPlayback. onCreate reads the intent
 * extras and calls loadRecordings. On success, parseJson appends entries to recordings and
 * collects categories, markupCategories fills the category spinner, and applyFilters rebuilds
 * filteredRecordings and the list adapter from the four filter fields. The spinner, search view
 * and date picker set their filter field and call applyFilters again, so the shown list is always
 * derived in that one method. A failed request or an empty result goes through showErrorDialog,
 * whose buttons retry, open wireless settings or leave.
 */
package com.melsaro.imasjidlive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.callbacks.DialogCancelListener;
import app.callbacks.RecordingsBrowserClearListener;
import app.callbacks.RecordingsBrowserPickerListener;
import app.callbacks.RecordingsBrowserResetListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingsBrowser extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    /**
     * Every recording parsed from responses, in response order; parseJson appends to it and the
     * RETRY button clears it before reloading.
     */
    public final ArrayList<HashMap<String, String>> recordings = new ArrayList<>();
    /**
     * The subset of recordings that passes all filters, rebuilt by applyFilters; it backs the list
     * adapter, so list positions index into it.
     */
    public final ArrayList<HashMap<String, String>> filteredRecordings = new ArrayList<>();
    /**
     * Minimum length in minutes, from 0 to 50 as the picker offers; applyFilters compares it
     * against lengths in seconds, and 0 lets every non-negative duration through.
     */
    public int minimumDuration = 0;
    public String streamDescription;
    public String mountName;
    public String errorMessage;
    public ProgressBar progressBar;
    /**
     * Text typed in the search view; null or empty turns the title filter off.
     */
    public String searchQuery;
    public SearchView.OnQueryTextListener queryListener;
    public SearchView searchView = null;
    /**
     * Date text in the form onDateSet produces; null or empty turns the date filter off.
     */
    public String dateFilter;
    /**
     * Last date picked in the calendar, with pickedMonth zero-based as DatePicker reports it;
     * pickedYear 0 means nothing has been picked yet.
     */
    public int pickedYear;
    public int pickedMonth;
    public int pickedDay;
    /**
     * Set on any successful response, even when the activity was not resumed. Search filters only
     * once it is set and recordings were found.
     */
    public boolean recordingsLoaded = false;
    /**
     * Distinct non-empty categories from the last parse, sorted, with the all-categories label
     * inserted at index 0 when recordings exist; its positions match the spinner adapter built on
     * this same list.
     */
    public final ArrayList<String> categories = new ArrayList<>();
    /**
     * Selected category; the all-categories label, null or empty turns the category filter off.
     */
    public String categoryFilter;
    /**
     * Host prefix from the RECPLATFORM extra; loadRecordings needs it non-null and uses the
     * default host when it is empty.
     */
    public String platform;
    /**
     * Created lazily on the first load and reused by later loads and retries.
     */
    public RequestQueue queue;

    @Override
    public final void onPause() {
        super.onPause();
        // Plays the fade-out when this screen is left, pairing with the fade-in set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_recordings_browser);
        // Starts with no category restriction, so the first applyFilters shows every category.
        categoryFilter = getString(R.string.all_categories);
        Intent intent = getIntent();
        streamDescription = intent.getStringExtra("STREAMDDESC");
        mountName = intent.getStringExtra("MOUNTNAME");
        platform = intent.getStringExtra("RECPLATFORM");
        // Toolbar setup
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(streamDescription);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar stays visible until applyFilters or the error listener hides it.
        loadRecordings();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the search item to the default menu handling, so its action view
        // can expand.
        if (item.getItemId() == R.id.action_search) {
            return false;
        } else if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        } else if (item.getItemId() == R.id.filter_icon) {
            // Builds a horizontally centred duration picker inside a RelativeLayout and shows it
            // in a dialog that cannot be cancelled by tapping outside; the picker opens on the
            // current minimumDuration.
            RelativeLayout rlayout = new RelativeLayout(RecordingsBrowser.this);
            NumberPicker numberPicker = getDurationPicker();
            DialogInterface.OnClickListener onPickListener = new RecordingsBrowserPickerListener(this, numberPicker);
            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(50, 50);
            RelativeLayout.LayoutParams picker_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            picker_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlayout.setLayoutParams(rlparams);
            rlayout.addView(numberPicker, picker_params);
            AlertDialog.Builder datePickerBuilder = new AlertDialog.Builder(RecordingsBrowser.this);
            datePickerBuilder.setTitle("Set minimum duration");
            datePickerBuilder.setMessage("This setting hides all recordings with a duration shorter than the setting below (in minutes).");
            datePickerBuilder.setView(rlayout);
            datePickerBuilder.setCancelable(false).setPositiveButton("Set", onPickListener)
                    .setNeutralButton("Clear", new RecordingsBrowserClearListener(this))
                    .setNegativeButton("Cancel", new DialogCancelListener());
            AlertDialog mPickerDialog = datePickerBuilder.create();
            mPickerDialog.show();
            return true;
        } else if (item.getItemId() == R.id.calendar_icon) {
            int year;
            int month;
            int day;
            // pickedYear 0 means no date has been picked, so the calendar opens on today;
            // otherwise it reopens on the last picked date.
            if (pickedYear == 0) {
                year = Calendar.getInstance().get(Calendar.YEAR);
                month = Calendar.getInstance().get(Calendar.MONTH);
                day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            } else {
                year = pickedYear;
                month = pickedMonth;
                day = pickedDay;
            }
            DatePickerDialog mCalendarDialog = new DatePickerDialog(this, this, year, month, day);
            mCalendarDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new RecordingsBrowserResetListener(this));
            mCalendarDialog.show();
            return true;
        } else {
            // For any other item the query listener is attached again before the default handling
            // runs.
            searchView.setOnQueryTextListener(queryListener);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Applies the date picked in the date picker as a filter
     * on the recordings list.
     */
    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        pickedYear = year;
        pickedMonth = monthOfYear;
        pickedDay = dayOfMonth;
        // parse the time and date according to the format of the input string
        // then format it into the format expected by the api
        String inputStr = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
            Date d = inputFormat.parse(inputStr);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
            // Both formats use the device locale, so the filter matches a recording only when its
            // Date field contains the day and month abbreviations written in that same locale's
            // form.
            dateFilter = desiredFormat.format(d);
            applyFilters();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the recordings for mountName and hands the response to parseJson, markupCategories
     * and applyFilters in that order, because the two later steps read what parseJson stored.
     */
    public final void loadRecordings() {
        // Instantiate the RequestQueue once; every load and retry reuses it.
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Clear the cache before loading
        queue.getCache().clear();
        // Request a json response from the provided URL.
        String url;
        // The host comes from the platform extra, or from a string resource when that extra is
        // empty.
        if (platform.isEmpty()) {
            url = "https://" + getString(R.string.short_product_name) + ".co.uk/api/v1.0/get_recordings.php?channel=" + mountName;
        } else {
            url = "https://" + platform + ".co.uk/api/v1.0/get_recordings.php?channel=" + mountName;
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                (url),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        recordingsLoaded = true;
                        // A response that arrives while the activity is paused or stopped is shown
                        // at once, so the list is there on return; only a destroyed one drops it.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                            parseJson(response);
                            markupCategories();
                            applyFilters();
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure while the activity is at least created hides the progress bar
                        // and shows the retry dialog; otherwise the failure is ignored.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                            progressBar.setVisibility(View.GONE);
                            errorMessage = getString(R.string.recordings_error);
                            showErrorDialog();
                        }
                    }
                });
        jsObjRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Sorts categories with the locale's Collator, then puts the all-categories label at index 0,
     * so the label stays first whatever its spelling. With no recordings the spinner is hidden and
     * the list is left unchanged. Setting the adapter and the selection can fire onItemSelected,
     * which reads categories by the same positions.
     */
    private void markupCategories() {
        Collections.sort(categories, Collator.getInstance());
        Spinner s = (Spinner) findViewById(R.id.categorySpinner);
        if (recordings.isEmpty()) {
            s.setVisibility(View.GONE);
        } else {
            categories.add(0, getString(R.string.all_categories));
            s.setVisibility(View.VISIBLE);
            s.setOnItemSelectedListener(this);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(dataAdapter);
            // Restores the previously chosen category after a reload; on the first load this
            // selects the all-categories label at index 0.
            if (categoryFilter != null && !categoryFilter.isEmpty()) {
                int spIndex = dataAdapter.getPosition(categoryFilter);
                s.setSelection(spIndex);
            }
        }
    }

    /**
     * Appends one map per valid entry of the response's data array to recordings, and rebuilds
     * categories. Each map carries Date, Time, Row1, Row2, Title, Length, Duration, URL and
     * Category, plus WebUrl when present. Row1 is the title and Row2 is the date and time when a
     * title exists; otherwise Row1 is the date and Row2 the time. Any exception stops the loop,
     * keeps the entries added so far, and logs the error.
     */
    private void parseJson(JSONObject json) {
        try {
            // turn the recordings into an ArrayList to easily populate the listview
            categories.clear();
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject o = data.getJSONObject(i);
                // ignore invalid or empty JSON objects
                if (!o.has("date") || !o.has("time") || !o.has("length") || !o.has("length_seconds") || !o.has("url")
                ) continue;
                map.put("Date", o.getString("date"));
                map.put("Time", o.getString("time"));
                String mediumText = "";
                // A title that is missing, empty or the literal text null counts as absent, so
                // Title stays empty and the playback screen falls back to the date.
                if (o.has("title") && !o.getString("title").isEmpty() && !o.getString("title").equals("null")) {
                    map.put("Row1", o.getString("title"));
                    map.put("Row2", o.getString("date") + " - " + o.getString("time"));
                    mediumText = o.getString("title");
                } else {
                    map.put("Row1", o.getString("date"));
                    map.put("Row2", o.getString("time"));
                }
                map.put("Title", mediumText);
                map.put("Length", o.getString("length"));
                map.put("Duration", o.getString("length_seconds"));
                map.put("URL", o.getString("url"));
                // optString gives an empty string when category is missing, and empty categories
                // are never added to the spinner list.
                map.put("Category", o.optString("category"));
                if (o.has("web_url") && !o.getString("web_url").isEmpty() && !o.getString("web_url").equals("null")) {
                    map.put("WebUrl", o.getString("web_url"));
                }
                recordings.add(map);
                String curCat = map.get("Category");
                // The contains check keeps the list free of duplicates, in first-seen order until
                // markupCategories sorts it.
                if (curCat != null && !curCat.isEmpty() && !categories.contains(curCat)) {
                    categories.add(curCat);
                }
            }
        } catch (JSONException e) {
            Log.e("JsonParser", "unexpected JSON exception", e);
            pb.a_2.b(RecordingsBrowser.this, "Error: " + e, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("JsonParser", "unexpected exception", e);
            pb.a_2.b(RecordingsBrowser.this, "Error: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows errorMessage with a RETRY button that clears recordings and reloads. For the
     * no-recordings message, the negative button is RETURN, which closes the activity. For any
     * other message it is Cancel, which only dismisses, and a Wifi Settings button opens the
     * wireless settings and starts a reload at once, without waiting for the user to come back.
     */
    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecordingsBrowser.this);
        builder.setMessage(errorMessage);
        builder.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                recordings.clear();
                loadRecordings();
            }
        });
        DialogInterface.OnClickListener negativeListener;
        String cancelText;
        if (!errorMessage.equals(getString(R.string.no_recordings_error))) {
            negativeListener = new DismissClickListener();
            cancelText = "Cancel";
            builder.setNeutralButton("Wifi Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    loadRecordings();
                }
            });
        } else {
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // hide the progressbar
                    progressBar.setVisibility(View.GONE);
                    finish();
                }
            };
            cancelText = "RETURN";
        }
        builder.setNegativeButton(cancelText, negativeListener);
        builder.show();
    }

    /**
     * Rebuilds filteredRecordings from recordings with four checks in turn: category equality,
     * Duration in seconds at least minimumDuration × 60, Row1 containing searchQuery ignoring
     * case, and Date containing dateFilter. For example, minimumDuration 5 gives 300, so a
     * recording with Duration 299 is skipped and one with 300 is kept. It then sets a fresh
     * adapter on the list and hides the progress bar. Duration must parse as an int, or parseInt
     * throws.
     */
    public final void applyFilters() {
        // An empty recordings list shows the no-recordings dialog instead of an empty list.
        if (recordings.isEmpty()) {
            errorMessage = getString(R.string.no_recordings_error);
            progressBar.setVisibility(View.GONE);
            showErrorDialog();
            return;
        }
        filteredRecordings.clear();
        for (int i = 0; i < recordings.size(); i++) {
            HashMap<String, String> map = recordings.get(i);
            int duration = Integer.parseInt(Objects.requireNonNull(map.get("Duration")));
            if (categoryFilter != null && !categoryFilter.isEmpty() && !categoryFilter.equals(getString(R.string.all_categories))) {
                if (!Objects.equals(map.get("Category"), categoryFilter)) {
                    continue;
                }
            }
            if (duration < minimumDuration * 60) {
                continue;
            }
            if (searchQuery != null && !searchQuery.isEmpty()) {
                // Row1 holds the title when there is one and the date otherwise, so the search
                // matches titles or dates.
                String row1 = Objects.requireNonNull(map.get("Row1")).toLowerCase();
                if (!row1.contains(searchQuery.toLowerCase())) {
                    continue;
                }
            }
            if (dateFilter != null && !dateFilter.isEmpty()) {
                String date = Objects.requireNonNull(map.get("Date"));
                if (!date.contains(dateFilter)) {
                    continue;
                }
            }
            filteredRecordings.add(map);
        }
        ListView lv = (ListView) findViewById(R.id.user_list);
        // Row1, Row2 and Length go to the views with ids date, time and duration, so the date view
        // shows the title when one exists.
        ListAdapter adapter = new SimpleAdapter(this, this.filteredRecordings,
                R.layout.recording_row,
                new String[]{"Row1", "Row2", "Length"}, new int[]{
                R.id.date, R.id.time, R.id.duration});

        lv.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filteredRecordings, the list this adapter was built on; WebUrl
                // is null when the recording had none.
                HashMap<String, String> user = filteredRecordings.get(position);
                Intent playbackIntent = new Intent(RecordingsBrowser.this, RecordingsPlayback.class);
                playbackIntent.putExtra("STREAMURL", user.get("URL"));
                playbackIntent.putExtra("STREAMDDESC", streamDescription);
                playbackIntent.putExtra("DATE", user.get("Date"));
                playbackIntent.putExtra("TIME", user.get("Time"));
                playbackIntent.putExtra("WEB_URL", user.get("WebUrl"));
                playbackIntent.putExtra("TITLE", user.get("Title"));
                startActivity(playbackIntent);
            }
        });
    }

    /**
     * Offers 0 to 50 minutes and opens on the current minimumDuration.
     */
    private NumberPicker getDurationPicker() {
        NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMaxValue(50);
        numberPicker.setMinValue(0);
        numberPicker.setValue(minimumDuration);
        return numberPicker;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recordings_browser, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // The maximum width lets the expanded search view take the whole toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Define the listener
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    Log.i("onQueryTextChange", query);
                    // The query is stored even before the load finishes, so the first applyFilters
                    // after the response already uses it. Filtering now waits until recordings
                    // exist, which keeps the no-recordings dialog from appearing on each
                    // keystroke.
                    searchQuery = query;
                    if (recordingsLoaded && !recordings.isEmpty()) applyFilters();
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Returning false leaves submission to the search view's default behaviour;
                    // filtering already happened while typing.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes categories directly because the spinner adapter wraps that same list,
        // with the all-categories label at 0.
        categoryFilter = categories.get(position);
        // Without recordings, applyFilters would show the error dialog, so a selection alone does
        // not filter then.
        if (!recordings.isEmpty()) {
            applyFilters();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
        categoryFilter = getString(R.string.all_categories);
        if (!recordings.isEmpty()) {
            applyFilters();
        }
    }
}
