package com.drabelia.android.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.drabelia.android.databinding.JobMapAnnotationBinding;

/**
 * Info window for job markers. The default window shows a single snippet line; this one lets the
 * snippet ("label2\nlabel3") wrap onto several lines under the title.
 */
public class JobMapAnnotationAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public JobMapAnnotationAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Only the contents are replaced; the map keeps drawing the standard window frame.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        JobMapAnnotationBinding binding = JobMapAnnotationBinding.inflate(inflater);

        String title = marker.getTitle();
        binding.title.setText(title);
        binding.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // Empty labels leave blank lines behind ("\n" on its own), which are trimmed away.
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet().trim();
        binding.snippet.setText(snippet);
        binding.snippet.setVisibility(snippet.isEmpty() ? View.GONE : View.VISIBLE);

        return binding.getRoot();
    }
}
