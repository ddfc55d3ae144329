/*
 * Volley success callback for the channels request, and it does its work only while the fragment
 * is visible. The fragment first parses the JSON into its rows and region list, then markupRegions
 * turns that list into the region spinner. Only after both steps is dataLoaded set and
 * filterChannels called, so the first filtering sees the parsed rows and the restored region.
 */
package app.player.listeners;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.channels.ChannelsFragment;

import org.json.JSONObject;

/**
 * Response callback for the channels request; parses the mounts, fills the region spinner and
 * shows the rows (an empty list gives the error dialog).
 */
public final class ChannelsResponseListener implements Response.Listener<JSONObject> {
    public final ChannelsFragment fragment;

    public ChannelsResponseListener(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // The reply can arrive after the fragment detaches; parsing needs its resources.
        if (fragment.isVisible()) {
            fragment.parseStreams(response);
            markupRegions();
            // Set after parsing so search only filters a complete list.
            fragment.dataLoaded = true;
            fragment.filterChannels();
        }
    }

    /**
     * Puts "all regions" before the cities parseStreams collected, so spinner positions index
     * regions, and restores the stored region choice.
     */
    private void markupRegions() {
        Spinner s = fragment.rootView.findViewById(R.id.regionSpinner);
        // An empty region list hides the spinner and leaves it with no adapter or listener.
        if (fragment.regions.isEmpty()) {
            s.setVisibility(View.GONE);
        } else {
            // Inserting at 0 shifts each city one place, so with cities [A, B] the spinner shows
            // [all regions, A, B] and B sits at position 2.
            fragment.regions.add(0, fragment.getString(R.string.all_regions));
            s.setVisibility(View.VISIBLE);
            // The fragment itself handles region picks.
            s.setOnItemSelectedListener(fragment);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(fragment.requireContext(),
                    android.R.layout.simple_spinner_item, fragment.regions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(dataAdapter);
            // getPosition gives -1 when the stored region is no longer in the feed.
            int spIndex = dataAdapter.getPosition(fragment.selectedRegion);
            if (spIndex >= 0) {
                s.setSelection(spIndex);
            }
        }
    }
}
