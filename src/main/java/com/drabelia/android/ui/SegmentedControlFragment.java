/*
 * Inflates the segment row, binds its views with ButterKnife, gives every child the same click
 * handler and selects the first child so one choice always shows. select() keeps the single
 * selection by visiting every child, and onDestroyView releases the binding.
 */
package com.drabelia.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabelia.android.R;

/**
 * A row of buttons (all, today, tomorrow, week) of which exactly one is selected at a time.
 */
public class SegmentedControlFragment extends BaseFragment {

    LinearLayout segmentedControl;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_segmented_control, container, false);
        unbinder = ButterKnife.bind(this, v);

        // The children are read at this point, so only segments present in the layout get a
        // listener.
        for (int i = 0; i < segmentedControl.getChildCount(); i++) {
            segmentedControl.getChildAt(i).setOnClickListener(this::select);
        }
        if (segmentedControl.getChildCount() > 0) {
            // With four children, child 0 starts selected; an empty row is left with nothing
            // selected.
            select(segmentedControl.getChildAt(0));
        }
        return v;
    }

    /** Marks the tapped segment selected and every other one not selected. */
    private void select(View segment) {
        for (int i = 0; i < segmentedControl.getChildCount(); i++) {
            View child = segmentedControl.getChildAt(i);
            // Every child is set rather than just the tapped one, so the earlier selection is
            // cleared.
            child.setSelected(child == segment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }
}
