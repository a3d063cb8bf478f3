package com.drabelia.android.ui.component;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between RecyclerView items: each item gets half the spacing on every side, so
 * neighbouring items (in rows and columns alike) end up spacingPx apart.
 */
public class SpacerItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacerItemDecoration(float spacingPx) {
        this.halfSpacing = Math.round(spacingPx / 2f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
