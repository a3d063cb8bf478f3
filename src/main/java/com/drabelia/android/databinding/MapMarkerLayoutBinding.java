/*
 * Gives typed access to the views of the map_marker_layout resource. Either inflate overload
 * builds the view tree and passes the root to bind. bind looks up each required child by ID and
 * returns a binding holding them, or throws naming the first child it could not find. The root
 * must be a LinearLayout, and it also fills the text layout field.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class MapMarkerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mapMarkerHintText;

  @NonNull
  public final TextView mapMarkerSnippet;

  @NonNull
  public final LinearLayout mapMarkerTextLayout;

  @NonNull
  public final TextView mapMarkerTitle;

  private MapMarkerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mapMarkerHintText, @NonNull TextView mapMarkerSnippet,
      @NonNull LinearLayout mapMarkerTextLayout, @NonNull TextView mapMarkerTitle) {
    this.rootView = rootView;
    this.mapMarkerHintText = mapMarkerHintText;
    this.mapMarkerSnippet = mapMarkerSnippet;
    this.mapMarkerTextLayout = mapMarkerTextLayout;
    this.mapMarkerTitle = mapMarkerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapMarkerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapMarkerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout parameters from the
    // parent without adding the view. Adding happens only when requested, and bind gets the same
    // root either way.
    View root = inflater.inflate(R.layout.map_marker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapMarkerLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.map_marker_hint_text;
      TextView mapMarkerHintText = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerHintText == null) {
        break missingId;
      }

      id = R.id.map_marker_snippet;
      TextView mapMarkerSnippet = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerSnippet == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is used as the text layout. This field can never
      // be reported missing and is the same object as getRoot().
      LinearLayout mapMarkerTextLayout = (LinearLayout) rootView;

      id = R.id.map_marker_title;
      TextView mapMarkerTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerTitle == null) {
        break missingId;
      }

      return new MapMarkerLayoutBinding((LinearLayout) rootView, mapMarkerHintText, mapMarkerSnippet,
          mapMarkerTextLayout, mapMarkerTitle);
    }
    // id holds the ID of the first lookup that returned null. If both snippet and title are
    // absent, the snippet ID is reported, because the block is left before the title is searched
    // for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
