package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.drabelia.android.R;

/**
 * Binds MapTabFragment's view fields to views found under source. unbind clears them again so the
 * fragment keeps no references to views from a destroyed layout.
 */
public class MapTabFragment_ViewBinding implements Unbinder {
  private MapTabFragment target;

  public MapTabFragment_ViewBinding(MapTabFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type. A layout
    // that drops or retypes one of these ids therefore fails here, at bind time, rather than on
    // first use.
    target.mapInfoWindowTitle = Utils.findRequiredViewAsType(source, R.id.map_info_window_title, "field 'mapInfoWindowTitle'", TextView.class);
    target.mapInfoWindowSnippet = Utils.findRequiredViewAsType(source, R.id.map_info_window_snippet, "field 'mapInfoWindowSnippet'", TextView.class);
    target.mapInfoWindowPrevButton = Utils.findRequiredViewAsType(source, R.id.map_info_window_prev_button, "field 'mapInfoWindowPrevButton'", ImageButton.class);
    target.mapInfoWindowNextButton = Utils.findRequiredViewAsType(source, R.id.map_info_window_next_button, "field 'mapInfoWindowNextButton'", ImageButton.class);
    target.mapInfoWindowNavButton = Utils.findRequiredViewAsType(source, R.id.map_info_window_nav_button, "field 'mapInfoWindowNavButton'", Button.class);
    target.mapInfoWindowMenuButton = Utils.findRequiredViewAsType(source, R.id.map_info_window_menu_button, "field 'mapInfoWindowMenuButton'", ImageButton.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.mapInfoWindow = Utils.findRequiredViewAsType(source, R.id.map_info_window, "field 'mapInfoWindow'", ViewGroup.class);
    target.btnCenterSteps = Utils.findRequiredViewAsType(source, R.id.map_button_center_steps, "field 'btnCenterSteps'", ImageButton.class);
    target.btnToggleTraffic = Utils.findRequiredViewAsType(source, R.id.map_button_toggle_traffic, "field 'btnToggleTraffic'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MapTabFragment target = this.target;
    // A second unbind is rejected. The target reference is cleared first, so this check holds for
    // every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapInfoWindowTitle = null;
    target.mapInfoWindowSnippet = null;
    target.mapInfoWindowPrevButton = null;
    target.mapInfoWindowNextButton = null;
    target.mapInfoWindowNavButton = null;
    target.mapInfoWindowMenuButton = null;
    target.mapView = null;
    target.mapInfoWindow = null;
    target.btnCenterSteps = null;
    target.btnToggleTraffic = null;
  }
}
