/*
 * Binds the map fragment layout: a RelativeLayout root holding a layers Spinner, a Google Maps
 * MapView, two map ImageButtons, and an info window FrameLayout along with menu, navigation, next
 * and previous buttons and title and snippet texts. The root itself is also exposed as
 * RelativeLayout1, so that field needs no lookup and can never be reported missing. inflate
 * creates the layout and hands its root to bind, which fills all twelve public fields or throws on
 * the first absent child.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.drabelia.android.R;

public final class MapFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, set from the root in bind rather than looked up.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final Spinner layersSpinner;

  /**
   * Held only as a reference; binding calls no MapView lifecycle methods, so the caller must
   * forward them.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ImageButton mapButtonCenterSteps;

  @NonNull
  public final ImageButton mapButtonToggleTraffic;

  @NonNull
  public final FrameLayout mapInfoWindow;

  @NonNull
  public final ImageButton mapInfoWindowMenuButton;

  @NonNull
  public final Button mapInfoWindowNavButton;

  @NonNull
  public final ImageButton mapInfoWindowNextButton;

  @NonNull
  public final ImageButton mapInfoWindowPrevButton;

  @NonNull
  public final TextView mapInfoWindowSnippet;

  @NonNull
  public final TextView mapInfoWindowTitle;

  private MapFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull Spinner layersSpinner,
      @NonNull MapView map, @NonNull ImageButton mapButtonCenterSteps,
      @NonNull ImageButton mapButtonToggleTraffic, @NonNull FrameLayout mapInfoWindow,
      @NonNull ImageButton mapInfoWindowMenuButton, @NonNull Button mapInfoWindowNavButton,
      @NonNull ImageButton mapInfoWindowNextButton, @NonNull ImageButton mapInfoWindowPrevButton,
      @NonNull TextView mapInfoWindowSnippet, @NonNull TextView mapInfoWindowTitle) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.layersSpinner = layersSpinner;
    this.map = map;
    this.mapButtonCenterSteps = mapButtonCenterSteps;
    this.mapButtonToggleTraffic = mapButtonToggleTraffic;
    this.mapInfoWindow = mapInfoWindow;
    this.mapInfoWindowMenuButton = mapInfoWindowMenuButton;
    this.mapInfoWindowNavButton = mapInfoWindowNavButton;
    this.mapInfoWindowNextButton = mapInfoWindowNextButton;
    this.mapInfoWindowPrevButton = mapInfoWindowPrevButton;
    this.mapInfoWindowSnippet = mapInfoWindowSnippet;
    this.mapInfoWindowTitle = mapInfoWindowTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating creates the MapView along with the rest of the layout; the parent, when given,
    // only supplies layout params unless attachToParent adds the view.
    View root = inflater.inflate(R.layout.map_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast happens before any lookup, so a root of another type throws
      // ClassCastException rather than the missing-view NullPointerException.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      // Lookups run in the alphabetical order of the ids; if both map_info_window and
      // map_info_window_title are absent, the first one reached, map_info_window, is the one
      // named.
      id = R.id.layers_spinner;
      Spinner layersSpinner = ViewBindings.findChildViewById(rootView, id);
      if (layersSpinner == null) {
        break missingId;
      }

      // MapView comes from the Google Play services maps library, so this type must match the
      // class declared in the layout or the assignment throws ClassCastException.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.map_button_center_steps;
      ImageButton mapButtonCenterSteps = ViewBindings.findChildViewById(rootView, id);
      if (mapButtonCenterSteps == null) {
        break missingId;
      }

      id = R.id.map_button_toggle_traffic;
      ImageButton mapButtonToggleTraffic = ViewBindings.findChildViewById(rootView, id);
      if (mapButtonToggleTraffic == null) {
        break missingId;
      }

      id = R.id.map_info_window;
      FrameLayout mapInfoWindow = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindow == null) {
        break missingId;
      }

      id = R.id.map_info_window_menu_button;
      ImageButton mapInfoWindowMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowMenuButton == null) {
        break missingId;
      }

      id = R.id.map_info_window_nav_button;
      Button mapInfoWindowNavButton = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowNavButton == null) {
        break missingId;
      }

      id = R.id.map_info_window_next_button;
      ImageButton mapInfoWindowNextButton = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowNextButton == null) {
        break missingId;
      }

      id = R.id.map_info_window_prev_button;
      ImageButton mapInfoWindowPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowPrevButton == null) {
        break missingId;
      }

      id = R.id.map_info_window_snippet;
      TextView mapInfoWindowSnippet = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowSnippet == null) {
        break missingId;
      }

      id = R.id.map_info_window_title;
      TextView mapInfoWindowTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoWindowTitle == null) {
        break missingId;
      }

      // All eleven lookups have succeeded here; rootView is cast a second time for the root field,
      // giving the same object as RelativeLayout1.
      return new MapFragmentLayoutBinding((RelativeLayout) rootView, RelativeLayout1, layersSpinner,
          map, mapButtonCenterSteps, mapButtonToggleTraffic, mapInfoWindow,
          mapInfoWindowMenuButton, mapInfoWindowNavButton, mapInfoWindowNextButton,
          mapInfoWindowPrevButton, mapInfoWindowSnippet, mapInfoWindowTitle);
    }
    // id still holds the id of the failed lookup, since every lookup assigns it first;
    // getResourceName gives a readable name, for instance one ending in id/map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
