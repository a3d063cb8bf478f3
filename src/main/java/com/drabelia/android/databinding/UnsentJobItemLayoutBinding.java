/*
 * Binds the unsent_job_item_layout views to typed fields. inflate builds the view tree, then bind
 * looks up eight required child views by id and passes them, with the CardView root, to the
 * private constructor. If any lookup comes back null, bind throws instead of returning a partial
 * binding, so every public field of a returned instance is non-null.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.JobPieChart;

public final class UnsentJobItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView unsentJobAddress;

  @NonNull
  public final ImageView unsentJobDeleteButton;

  @NonNull
  public final TextView unsentJobDuration;

  @NonNull
  public final TextView unsentJobJobType;

  @NonNull
  public final JobPieChart unsentJobPie;

  @NonNull
  public final LinearLayout unsentJobPieContainer;

  @NonNull
  public final TextView unsentJobStartTime;

  @NonNull
  public final TextView unsentJobTemplateName;

  private UnsentJobItemLayoutBinding(@NonNull CardView rootView, @NonNull TextView unsentJobAddress,
      @NonNull ImageView unsentJobDeleteButton, @NonNull TextView unsentJobDuration,
      @NonNull TextView unsentJobJobType, @NonNull JobPieChart unsentJobPie,
      @NonNull LinearLayout unsentJobPieContainer, @NonNull TextView unsentJobStartTime,
      @NonNull TextView unsentJobTemplateName) {
    this.rootView = rootView;
    this.unsentJobAddress = unsentJobAddress;
    this.unsentJobDeleteButton = unsentJobDeleteButton;
    this.unsentJobDuration = unsentJobDuration;
    this.unsentJobJobType = unsentJobJobType;
    this.unsentJobPie = unsentJobPie;
    this.unsentJobPieContainer = unsentJobPieContainer;
    this.unsentJobStartTime = unsentJobStartTime;
    this.unsentJobTemplateName = unsentJobTemplateName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UnsentJobItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnsentJobItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are built for it, but attachment is left to
    // the next step, so the returned binding always wraps the item itself rather than the parent.
    View root = inflater.inflate(R.layout.unsent_job_item_layout, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnsentJobItemLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so the error can name the missing one.
    int id;
    // The labelled block lets each failed lookup jump straight to the error at the end. The
    // success path returns from inside the block, so code after it runs only after a break.
    missingId: {
      id = R.id.unsent_job_address;
      // findChildViewById searches inside rootView, so the root's own id is not matched. Lookups
      // run in this fixed order and stop at the first miss, so if both duration and pie are absent
      // the message reports unsent_job_duration only.
      TextView unsentJobAddress = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobAddress == null) {
        break missingId;
      }

      id = R.id.unsent_job_delete_button;
      ImageView unsentJobDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobDeleteButton == null) {
        break missingId;
      }

      id = R.id.unsent_job_duration;
      TextView unsentJobDuration = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobDuration == null) {
        break missingId;
      }

      id = R.id.unsent_job_job_type;
      TextView unsentJobJobType = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobJobType == null) {
        break missingId;
      }

      id = R.id.unsent_job_pie;
      JobPieChart unsentJobPie = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobPie == null) {
        break missingId;
      }

      id = R.id.unsent_job_pie_container;
      LinearLayout unsentJobPieContainer = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobPieContainer == null) {
        break missingId;
      }

      id = R.id.unsent_job_start_time;
      TextView unsentJobStartTime = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobStartTime == null) {
        break missingId;
      }

      id = R.id.unsent_job_template_name;
      TextView unsentJobTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (unsentJobTemplateName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CardView, even when all eight
      // children were found.
      return new UnsentJobItemLayoutBinding((CardView) rootView, unsentJobAddress,
          unsentJobDeleteButton, unsentJobDuration, unsentJobJobType, unsentJobPie,
          unsentJobPieContainer, unsentJobStartTime, unsentJobTemplateName);
    }
    // getResourceName turns the int id into its package:type/entry name so the message shows a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
