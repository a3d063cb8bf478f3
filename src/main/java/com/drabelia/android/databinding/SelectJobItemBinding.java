/*
 * Holds typed views for one job item card. These are the customer name, first address, start time,
 * duration, job type and template name texts, plus a status container, a main RelativeLayout, a
 * JobPieChart and a FlowLayout time box. The root is a CardView, exposed both by getRoot and as
 * selectJobFrame. The inflate overloads load the layout and call bind, which looks up ten children
 * in a fixed order and builds the holder only when all are present. Otherwise the first absent
 * child is reported by resource name in a NullPointerException.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.JobPieChart;
import com.wefika.flowlayout.FlowLayout;

public final class SelectJobItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView selectJobCustomerName;

  @NonNull
  public final TextView selectJobFirstAddress;

  /**
   * This field is not looked up by id: it is the root view itself, so it can never be the missing
   * view and is the same object getRoot returns.
   */
  @NonNull
  public final CardView selectJobFrame;

  @NonNull
  public final TextView selectJobJobDuration;

  @NonNull
  public final LinearLayout selectJobJobStatusContainer;

  @NonNull
  public final TextView selectJobJobType;

  @NonNull
  public final RelativeLayout selectJobMainLayout;

  @NonNull
  public final JobPieChart selectJobProgressPie;

  @NonNull
  public final TextView selectJobStartTime;

  @NonNull
  public final TextView selectJobTemplateName;

  @NonNull
  public final FlowLayout selectJobTimeBox;

  private SelectJobItemBinding(@NonNull CardView rootView,
      @NonNull TextView selectJobCustomerName, @NonNull TextView selectJobFirstAddress,
      @NonNull CardView selectJobFrame, @NonNull TextView selectJobJobDuration,
      @NonNull LinearLayout selectJobJobStatusContainer, @NonNull TextView selectJobJobType,
      @NonNull RelativeLayout selectJobMainLayout, @NonNull JobPieChart selectJobProgressPie,
      @NonNull TextView selectJobStartTime, @NonNull TextView selectJobTemplateName,
      @NonNull FlowLayout selectJobTimeBox) {
    this.rootView = rootView;
    this.selectJobCustomerName = selectJobCustomerName;
    this.selectJobFirstAddress = selectJobFirstAddress;
    this.selectJobFrame = selectJobFrame;
    this.selectJobJobDuration = selectJobJobDuration;
    this.selectJobJobStatusContainer = selectJobJobStatusContainer;
    this.selectJobJobType = selectJobJobType;
    this.selectJobMainLayout = selectJobMainLayout;
    this.selectJobProgressPie = selectJobProgressPie;
    this.selectJobStartTime = selectJobStartTime;
    this.selectJobTemplateName = selectJobTemplateName;
    this.selectJobTimeBox = selectJobTimeBox;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectJobItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectJobItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching is done below when requested.
    // In that case the parent must be non-null.
    View root = inflater.inflate(R.layout.select_job_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectJobItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is declared outside the block so its last value survives a break. Each lookup sets it
    // first, which makes it the id of the view that was not found.
    missingId: {
      id = R.id.select_job_customer_name;
      TextView selectJobCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (selectJobCustomerName == null) {
        break missingId;
      }

      id = R.id.select_job_first_address;
      TextView selectJobFirstAddress = ViewBindings.findChildViewById(rootView, id);
      if (selectJobFirstAddress == null) {
        break missingId;
      }

      // The root is cast to CardView between the address and duration lookups. A root of another
      // type throws ClassCastException here, before any later child is checked.
      CardView selectJobFrame = (CardView) rootView;

      id = R.id.select_job_job_duration;
      TextView selectJobJobDuration = ViewBindings.findChildViewById(rootView, id);
      if (selectJobJobDuration == null) {
        break missingId;
      }

      id = R.id.select_job_job_status_container;
      LinearLayout selectJobJobStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectJobJobStatusContainer == null) {
        break missingId;
      }

      id = R.id.select_job_job_type;
      TextView selectJobJobType = ViewBindings.findChildViewById(rootView, id);
      if (selectJobJobType == null) {
        break missingId;
      }

      id = R.id.select_job_main_layout;
      RelativeLayout selectJobMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectJobMainLayout == null) {
        break missingId;
      }

      id = R.id.select_job_progress_pie;
      // findChildViewById has a generic result, so the value is cast to JobPieChart at this
      // assignment. A view of another class under this id would throw ClassCastException instead
      // of reaching the null check.
      JobPieChart selectJobProgressPie = ViewBindings.findChildViewById(rootView, id);
      if (selectJobProgressPie == null) {
        break missingId;
      }

      id = R.id.select_job_start_time;
      TextView selectJobStartTime = ViewBindings.findChildViewById(rootView, id);
      if (selectJobStartTime == null) {
        break missingId;
      }

      id = R.id.select_job_template_name;
      TextView selectJobTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (selectJobTemplateName == null) {
        break missingId;
      }

      id = R.id.select_job_time_box;
      FlowLayout selectJobTimeBox = ViewBindings.findChildViewById(rootView, id);
      if (selectJobTimeBox == null) {
        break missingId;
      }

      // This line is reached only when all ten lookups succeeded. The root is passed twice, as
      // rootView and as selectJobFrame.
      return new SelectJobItemBinding((CardView) rootView, selectJobCustomerName,
          selectJobFirstAddress, selectJobFrame, selectJobJobDuration, selectJobJobStatusContainer,
          selectJobJobType, selectJobMainLayout, selectJobProgressPie, selectJobStartTime,
          selectJobTemplateName, selectJobTimeBox);
    }
    // For example, if the template name and time box are both absent, the lookups stop at
    // select_job_template_name and the message carries only that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
