/*
 * Binds a date-time picker layout: a LinearLayout root with a title, a date spinner, a time
 * spinner and a done button. Both spinners are typed as NoDefaultSpinner, so the lookup returns
 * that subclass directly and callers use its API without casts. Construction goes through inflate
 * to bind, and bind either finds all four views or throws, so code holding the binding needs no
 * null checks on its fields.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.NoDefaultSpinner;

public final class DateTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dateTimePickerDoneButton;

  /**
   * This field is declared as NoDefaultSpinner, not Spinner. If the layout placed a plain Spinner
   * at this ID, the assignment in bind would fail with a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final NoDefaultSpinner dateTimePickerSpinnerDate;

  @NonNull
  public final NoDefaultSpinner dateTimePickerSpinnerTime;

  @NonNull
  public final TextView dateTimePickerTitle;

  private DateTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button dateTimePickerDoneButton,
      @NonNull NoDefaultSpinner dateTimePickerSpinnerDate,
      @NonNull NoDefaultSpinner dateTimePickerSpinnerTime,
      @NonNull TextView dateTimePickerTitle) {
    this.rootView = rootView;
    this.dateTimePickerDoneButton = dateTimePickerDoneButton;
    this.dateTimePickerSpinnerDate = dateTimePickerSpinnerDate;
    this.dateTimePickerSpinnerTime = dateTimePickerSpinnerTime;
    this.dateTimePickerTitle = dateTimePickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateTimePickerBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in this order: done button, date spinner, time spinner, title. If only the time
    // spinner is missing, the first two lookups succeed, id becomes the time spinner's ID, and the
    // thrown message names it.
    missingId: {
      id = R.id.date_time_picker_done_button;
      Button dateTimePickerDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerDoneButton == null) {
        break missingId;
      }

      id = R.id.date_time_picker_spinner_date;
      NoDefaultSpinner dateTimePickerSpinnerDate = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerSpinnerDate == null) {
        break missingId;
      }

      id = R.id.date_time_picker_spinner_time;
      NoDefaultSpinner dateTimePickerSpinnerTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerSpinnerTime == null) {
        break missingId;
      }

      id = R.id.date_time_picker_title;
      TextView dateTimePickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerTitle == null) {
        break missingId;
      }

      return new DateTimePickerBinding((LinearLayout) rootView, dateTimePickerDoneButton,
          dateTimePickerSpinnerDate, dateTimePickerSpinnerTime, dateTimePickerTitle);
    }
    // Reached only through a break, so id always holds one of the four IDs checked above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
