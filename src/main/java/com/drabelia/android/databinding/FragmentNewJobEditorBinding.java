/*
 * Wraps the view tree of the fragment_new_job_editor layout in one object whose fields are typed
 * references to its widgets, so callers reach each widget through a field instead of searching by
 * ID. inflate builds the tree from the layout resource and hands its root to bind. bind looks up
 * every required ID under that root and calls the private constructor only once all of them are
 * found. If any ID is absent, bind throws a NullPointerException naming the first missing one, so
 * no instance is built with a null field. getRoot gives back the top view for the caller to
 * display.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.DateTimeEditor;

/**
 * Instances cannot change after construction: every field is final and set once. The constructor
 * is private, so bind is the only way to get an instance.
 */
public final class FragmentNewJobEditorBinding implements ViewBinding {
  /**
   * Top of the bound tree. bind passes the same root object to this parameter and to
   * newJobRootView, so the two fields hold one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton newJobAddCustomerButton;

  @NonNull
  public final TextView newJobAssetAddress;

  @NonNull
  public final LinearLayout newJobAssetContainer;

  @NonNull
  public final CardView newJobAssetContainerParent;

  @NonNull
  public final TextView newJobAssetFormLabel;

  @NonNull
  public final LinearLayout newJobAssetLabelContainer;

  @NonNull
  public final TextView newJobAssetName;

  @NonNull
  public final TextView newJobAssetTitle;

  @NonNull
  public final LinearLayout newJobAssignContainer;

  @NonNull
  public final CardView newJobAssignContainerParent;

  @NonNull
  public final LinearLayout newJobAssignTagInfo;

  @NonNull
  public final TextView newJobAssignTagList;

  @NonNull
  public final TextView newJobAssignTo;

  @NonNull
  public final ImageButton newJobClearAssetButton;

  @NonNull
  public final ImageButton newJobClearCustomerButton;

  @NonNull
  public final LinearLayout newJobCustomerContainer;

  @NonNull
  public final TextView newJobCustomerFormLabel;

  @NonNull
  public final TextView newJobCustomerName;

  @NonNull
  public final ImageButton newJobCustomerSearchButton;

  @NonNull
  public final TextView newJobDuration;

  @NonNull
  public final ImageButton newJobDurationButton;

  @NonNull
  public final LinearLayout newJobDurationContainer;

  @NonNull
  public final LinearLayout newJobFieldContainer;

  @NonNull
  public final TextView newJobFieldsTitle;

  @NonNull
  public final Spinner newJobGroupSpinner;

  @NonNull
  public final TextView newJobGroupTitle;

  /**
   * bind never looks this up by ID; it is the root view cast to RelativeLayout, the same object
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout newJobRootView;

  @NonNull
  public final ImageButton newJobSelectAssetButton;

  @NonNull
  public final ImageButton newJobSelectCustomerFromMapButton;

  /**
   * A project view class. bind finds it by ID like the platform widgets, so whatever view sits at
   * that ID must be a DateTimeEditor.
   */
  @NonNull
  public final DateTimeEditor newJobStartTime;

  @NonNull
  public final TextView newJobStartTimeTitle;

  @NonNull
  public final LinearLayout newJobStepContainer;

  @NonNull
  public final TextView newJobStepsTitle;

  @NonNull
  public final TextView newJobTemplateName;

  @NonNull
  public final Spinner newJobWorkerSpinner;

  @NonNull
  public final TextView newJobWorkerTitle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView1;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null. Many
   * parameters share a type, so swapping two arguments in the call at the end of bind would still
   * compile but bind the wrong widgets.
   */
  private FragmentNewJobEditorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton newJobAddCustomerButton, @NonNull TextView newJobAssetAddress,
      @NonNull LinearLayout newJobAssetContainer, @NonNull CardView newJobAssetContainerParent,
      @NonNull TextView newJobAssetFormLabel, @NonNull LinearLayout newJobAssetLabelContainer,
      @NonNull TextView newJobAssetName, @NonNull TextView newJobAssetTitle,
      @NonNull LinearLayout newJobAssignContainer, @NonNull CardView newJobAssignContainerParent,
      @NonNull LinearLayout newJobAssignTagInfo, @NonNull TextView newJobAssignTagList,
      @NonNull TextView newJobAssignTo, @NonNull ImageButton newJobClearAssetButton,
      @NonNull ImageButton newJobClearCustomerButton,
      @NonNull LinearLayout newJobCustomerContainer, @NonNull TextView newJobCustomerFormLabel,
      @NonNull TextView newJobCustomerName, @NonNull ImageButton newJobCustomerSearchButton,
      @NonNull TextView newJobDuration, @NonNull ImageButton newJobDurationButton,
      @NonNull LinearLayout newJobDurationContainer,
      @NonNull LinearLayout newJobFieldContainer,
      @NonNull TextView newJobFieldsTitle, @NonNull Spinner newJobGroupSpinner,
      @NonNull TextView newJobGroupTitle, @NonNull RelativeLayout newJobRootView,
      @NonNull ImageButton newJobSelectAssetButton,
      @NonNull ImageButton newJobSelectCustomerFromMapButton,
      @NonNull DateTimeEditor newJobStartTime, @NonNull TextView newJobStartTimeTitle,
      @NonNull LinearLayout newJobStepContainer, @NonNull TextView newJobStepsTitle,
      @NonNull TextView newJobTemplateName, @NonNull Spinner newJobWorkerSpinner,
      @NonNull TextView newJobWorkerTitle, @NonNull ScrollView scrollView,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.newJobAddCustomerButton = newJobAddCustomerButton;
    this.newJobAssetAddress = newJobAssetAddress;
    this.newJobAssetContainer = newJobAssetContainer;
    this.newJobAssetContainerParent = newJobAssetContainerParent;
    this.newJobAssetFormLabel = newJobAssetFormLabel;
    this.newJobAssetLabelContainer = newJobAssetLabelContainer;
    this.newJobAssetName = newJobAssetName;
    this.newJobAssetTitle = newJobAssetTitle;
    this.newJobAssignContainer = newJobAssignContainer;
    this.newJobAssignContainerParent = newJobAssignContainerParent;
    this.newJobAssignTagInfo = newJobAssignTagInfo;
    this.newJobAssignTagList = newJobAssignTagList;
    this.newJobAssignTo = newJobAssignTo;
    this.newJobClearAssetButton = newJobClearAssetButton;
    this.newJobClearCustomerButton = newJobClearCustomerButton;
    this.newJobCustomerContainer = newJobCustomerContainer;
    this.newJobCustomerFormLabel = newJobCustomerFormLabel;
    this.newJobCustomerName = newJobCustomerName;
    this.newJobCustomerSearchButton = newJobCustomerSearchButton;
    this.newJobDuration = newJobDuration;
    this.newJobDurationButton = newJobDurationButton;
    this.newJobDurationContainer = newJobDurationContainer;
    this.newJobFieldContainer = newJobFieldContainer;
    this.newJobFieldsTitle = newJobFieldsTitle;
    this.newJobGroupSpinner = newJobGroupSpinner;
    this.newJobGroupTitle = newJobGroupTitle;
    this.newJobRootView = newJobRootView;
    this.newJobSelectAssetButton = newJobSelectAssetButton;
    this.newJobSelectCustomerFromMapButton = newJobSelectCustomerFromMapButton;
    this.newJobStartTime = newJobStartTime;
    this.newJobStartTimeTitle = newJobStartTimeTitle;
    this.newJobStepContainer = newJobStepContainer;
    this.newJobStepsTitle = newJobStepsTitle;
    this.newJobTemplateName = newJobTemplateName;
    this.newJobWorkerSpinner = newJobWorkerSpinner;
    this.newJobWorkerTitle = newJobWorkerTitle;
    this.scrollView = scrollView;
    this.textView1 = textView1;
  }

  /**
   * Returns the view that bind received, so attaching it puts the whole bound tree on screen.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, which leaves the root detached and without parent-derived layout
   * parameters. The caller must add the returned root to a container itself.
   */
  @NonNull
  public static FragmentNewJobEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because the root is added with
   * parent.addView.
   */
  @NonNull
  public static FragmentNewJobEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent. A parent,
    // when given, only supplies layout parameters for that root. Attaching is done separately
    // below, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_new_job_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if an ID is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry the layout's IDs, for example a root inflated
   * elsewhere. Each lookup searches the root's children and their subtrees, not the root itself.
   */
  @NonNull
  public static FragmentNewJobEditorBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // The labeled block lets each failed check jump to the error code below with one break instead
    // of nested ifs. The block can only be left by a break or by the return at its end.
    missingId: {
      // Lookups run in this fixed order, so when several IDs are absent only the first in the
      // sequence is reported. For example, a layout lacking both new_job_asset_name and textView1
      // reports new_job_asset_name.
      id = R.id.new_job_add_customer_button;
      // The lookup result is generic, so a view of another class at this ID throws
      // ClassCastException on this assignment instead of taking the missing-view path.
      ImageButton newJobAddCustomerButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobAddCustomerButton == null) {
        break missingId;
      }

      id = R.id.new_job_asset_address;
      TextView newJobAssetAddress = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetAddress == null) {
        break missingId;
      }

      id = R.id.new_job_asset_container;
      LinearLayout newJobAssetContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetContainer == null) {
        break missingId;
      }

      id = R.id.new_job_asset_container_parent;
      CardView newJobAssetContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetContainerParent == null) {
        break missingId;
      }

      id = R.id.new_job_asset_form_label;
      TextView newJobAssetFormLabel = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetFormLabel == null) {
        break missingId;
      }

      id = R.id.new_job_asset_label_container;
      LinearLayout newJobAssetLabelContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetLabelContainer == null) {
        break missingId;
      }

      id = R.id.new_job_asset_name;
      TextView newJobAssetName = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetName == null) {
        break missingId;
      }

      id = R.id.new_job_asset_title;
      TextView newJobAssetTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssetTitle == null) {
        break missingId;
      }

      id = R.id.new_job_assign_container;
      LinearLayout newJobAssignContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssignContainer == null) {
        break missingId;
      }

      id = R.id.new_job_assign_container_parent;
      CardView newJobAssignContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssignContainerParent == null) {
        break missingId;
      }

      id = R.id.new_job_assign_tag_info;
      LinearLayout newJobAssignTagInfo = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssignTagInfo == null) {
        break missingId;
      }

      id = R.id.new_job_assign_tag_list;
      TextView newJobAssignTagList = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssignTagList == null) {
        break missingId;
      }

      id = R.id.new_job_assign_to;
      TextView newJobAssignTo = ViewBindings.findChildViewById(rootView, id);
      if (newJobAssignTo == null) {
        break missingId;
      }

      id = R.id.new_job_clear_asset_button;
      ImageButton newJobClearAssetButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobClearAssetButton == null) {
        break missingId;
      }

      id = R.id.new_job_clear_customer_button;
      ImageButton newJobClearCustomerButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobClearCustomerButton == null) {
        break missingId;
      }

      id = R.id.new_job_customer_container;
      LinearLayout newJobCustomerContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobCustomerContainer == null) {
        break missingId;
      }

      id = R.id.new_job_customer_form_label;
      TextView newJobCustomerFormLabel = ViewBindings.findChildViewById(rootView, id);
      if (newJobCustomerFormLabel == null) {
        break missingId;
      }

      id = R.id.new_job_customer_name;
      TextView newJobCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (newJobCustomerName == null) {
        break missingId;
      }

      id = R.id.new_job_customer_search_button;
      ImageButton newJobCustomerSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobCustomerSearchButton == null) {
        break missingId;
      }

      id = R.id.new_job_duration;
      TextView newJobDuration = ViewBindings.findChildViewById(rootView, id);
      if (newJobDuration == null) {
        break missingId;
      }

      id = R.id.new_job_duration_button;
      ImageButton newJobDurationButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobDurationButton == null) {
        break missingId;
      }

      id = R.id.new_job_duration_container;
      LinearLayout newJobDurationContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobDurationContainer == null) {
        break missingId;
      }

      id = R.id.new_job_field_container;
      LinearLayout newJobFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobFieldContainer == null) {
        break missingId;
      }

      id = R.id.new_job_fields_title;
      TextView newJobFieldsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobFieldsTitle == null) {
        break missingId;
      }

      id = R.id.new_job_group_spinner;
      Spinner newJobGroupSpinner = ViewBindings.findChildViewById(rootView, id);
      if (newJobGroupSpinner == null) {
        break missingId;
      }

      id = R.id.new_job_group_title;
      TextView newJobGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobGroupTitle == null) {
        break missingId;
      }

      // No search is made here; the root itself becomes newJobRootView. Every lookup above has
      // already passed at this point, and a root that is not a RelativeLayout throws
      // ClassCastException on this cast.
      RelativeLayout newJobRootView = (RelativeLayout) rootView;

      id = R.id.new_job_select_asset_button;
      ImageButton newJobSelectAssetButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobSelectAssetButton == null) {
        break missingId;
      }

      id = R.id.new_job_select_customer_from_map_button;
      ImageButton newJobSelectCustomerFromMapButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobSelectCustomerFromMapButton == null) {
        break missingId;
      }

      id = R.id.new_job_start_time;
      DateTimeEditor newJobStartTime = ViewBindings.findChildViewById(rootView, id);
      if (newJobStartTime == null) {
        break missingId;
      }

      id = R.id.new_job_start_time_title;
      TextView newJobStartTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobStartTimeTitle == null) {
        break missingId;
      }

      id = R.id.new_job_step_container;
      LinearLayout newJobStepContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepContainer == null) {
        break missingId;
      }

      id = R.id.new_job_steps_title;
      TextView newJobStepsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepsTitle == null) {
        break missingId;
      }

      id = R.id.new_job_template_name;
      TextView newJobTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (newJobTemplateName == null) {
        break missingId;
      }

      id = R.id.new_job_worker_spinner;
      Spinner newJobWorkerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (newJobWorkerSpinner == null) {
        break missingId;
      }

      id = R.id.new_job_worker_title;
      TextView newJobWorkerTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobWorkerTitle == null) {
        break missingId;
      }

      // These two IDs are as required as the rest: a layout without them fails every bind at this
      // point.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all 37 searched IDs were found.
      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as newJobRootView, so both fields hold the same
      // RelativeLayout.
      return new FragmentNewJobEditorBinding((RelativeLayout) rootView, newJobAddCustomerButton,
          newJobAssetAddress, newJobAssetContainer, newJobAssetContainerParent,
          newJobAssetFormLabel, newJobAssetLabelContainer, newJobAssetName, newJobAssetTitle,
          newJobAssignContainer, newJobAssignContainerParent, newJobAssignTagInfo,
          newJobAssignTagList, newJobAssignTo, newJobClearAssetButton, newJobClearCustomerButton,
          newJobCustomerContainer, newJobCustomerFormLabel, newJobCustomerName,
          newJobCustomerSearchButton, newJobDuration, newJobDurationButton, newJobDurationContainer,
          newJobFieldContainer, newJobFieldsTitle, newJobGroupSpinner, newJobGroupTitle,
          newJobRootView, newJobSelectAssetButton, newJobSelectCustomerFromMapButton,
          newJobStartTime, newJobStartTimeTitle, newJobStepContainer, newJobStepsTitle,
          newJobTemplateName, newJobWorkerSpinner, newJobWorkerTitle, scrollView, textView1);
    }
    // Reached only through a break. getResourceName turns the integer ID into its full name in
    // package:type/entry form, such as com.drabelia.android:id/new_job_duration, so the message
    // names the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers either get a binding with every field set
    // or get nothing at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
