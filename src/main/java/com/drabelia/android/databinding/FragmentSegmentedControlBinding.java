/*
 * Binds the four buttons of the fragment_segmented_control layout, whose LinearLayout root also
 * serves as the segmentedControl field. inflate builds the layout and passes its root to bind.
 * bind looks up each button by ID and builds the binding once all four exist, or throws a
 * NullPointerException naming the first missing button ID.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAll;

  @NonNull
  public final Button btnToday;

  @NonNull
  public final Button btnTomorrow;

  @NonNull
  public final Button btnWeek;

  /**
   * The same object as rootView: bind assigns the root itself here instead of searching for an ID.
   */
  @NonNull
  public final LinearLayout segmentedControl;

  private FragmentSegmentedControlBinding(@NonNull LinearLayout rootView, @NonNull Button btnAll,
      @NonNull Button btnToday, @NonNull Button btnTomorrow, @NonNull Button btnWeek,
      @NonNull LinearLayout segmentedControl) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnToday = btnToday;
    this.btnTomorrow = btnTomorrow;
    this.btnWeek = btnWeek;
    this.segmentedControl = segmentedControl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself; attaching happens only if requested and then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSegmentedControlBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The buttons are checked in the order all, today, tomorrow, week, so a layout missing both
      // btn_today and btn_week reports btn_today.
      id = R.id.btn_all;
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_today;
      Button btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.btn_tomorrow;
      Button btnTomorrow = ViewBindings.findChildViewById(rootView, id);
      if (btnTomorrow == null) {
        break missingId;
      }

      id = R.id.btn_week;
      Button btnWeek = ViewBindings.findChildViewById(rootView, id);
      if (btnWeek == null) {
        break missingId;
      }

      // The root itself becomes segmentedControl, with no child search. It must be a LinearLayout,
      // or this cast throws ClassCastException after the button lookups have passed.
      LinearLayout segmentedControl = (LinearLayout) rootView;

      // The root appears twice, as rootView and as segmentedControl, so getRoot and
      // segmentedControl return one view.
      return new FragmentSegmentedControlBinding((LinearLayout) rootView, btnAll, btnToday,
          btnTomorrow, btnWeek, segmentedControl);
    }
    // Reached only through a break. The full resource name, such as
    // com.drabelia.android:id/btn_week, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
