/*
 * Binds a JobEditorFragment to its inflated layout. The constructor looks up every required view
 * in the given root and stores each one in a fragment field. It also attaches click listeners to
 * six image buttons, and these call handler methods on the fragment. The button views are kept in
 * this object as well, so unbind can detach their listeners after it nulls the fragment's fields.
 * The fragment's view fields are valid only between construction and unbind, and unbind may run
 * only once.
 */
package com.drabelia.android.ui.jobcreator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.DateTimeEditor;

public class JobEditorFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private JobEditorFragment target;

  /**
   * Held only so unbind can remove the listener set on this button; the same holds for the five
   * button views below.
   */
  private View customerSearchButtonView;

  private View selectAssetButtonView;

  private View addCustomerButtonView;

  private View selectCustomerFromMapButtonView;

  private View clearCustomerButtonView;

  private View clearAssetButtonView;

  /**
   * target is declared final so the anonymous listeners below can capture it; source is the root
   * of the inflated layout.
   */
  public JobEditorFragment_ViewBinding(final JobEditorFragment target, View source) {
    this.target = target;

    // Reused for each button, which is found as a plain View, cast into the fragment field,
    // remembered here and then given its listener.
    View view;
    target.templateName = Utils.findRequiredViewAsType(source, R.id.new_job_template_name, "field 'templateName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.new_job_customer_name, "field 'customerName'", TextView.class);
    target.customerFormLabel = Utils.findRequiredViewAsType(source, R.id.new_job_customer_form_label, "field 'customerFormLabel'", TextView.class);
    // The quoted description names both the field and the click method and appears in the
    // exception thrown when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.new_job_customer_search_button, "field 'customerSearchButton' and method 'showCustomerDialogClicked'");
    // castView throws if the found view is not an ImageButton, so a change of view type in the
    // layout fails here at bind time.
    target.customerSearchButton = Utils.castView(view, R.id.new_job_customer_search_button, "field 'customerSearchButton'", ImageButton.class);
    customerSearchButtonView = view;
    // The debouncing listener drops clicks that arrive before it re-enables itself, so a rapid
    // double tap calls showCustomerDialogClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCustomerDialogClicked();
      }
    });
    // Same pattern as the search button; this click calls the fragment's selectAssetButton method,
    // not the field of the same name.
    view = Utils.findRequiredView(source, R.id.new_job_select_asset_button, "field 'selectAssetButton' and method 'selectAssetButton'");
    target.selectAssetButton = Utils.castView(view, R.id.new_job_select_asset_button, "field 'selectAssetButton'", ImageButton.class);
    selectAssetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAssetButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_job_add_customer_button, "field 'addCustomerButton' and method 'showCreateCustomer'");
    target.addCustomerButton = Utils.castView(view, R.id.new_job_add_customer_button, "field 'addCustomerButton'", ImageButton.class);
    addCustomerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCreateCustomer();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_job_select_customer_from_map_button, "field 'selectCustomerFromMapButton' and method 'showCustomerMap'");
    target.selectCustomerFromMapButton = Utils.castView(view, R.id.new_job_select_customer_from_map_button, "field 'selectCustomerFromMapButton'", ImageButton.class);
    selectCustomerFromMapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCustomerMap();
      }
    });
    // The two clear buttons follow the same find, cast, remember and listen order as the buttons
    // above.
    view = Utils.findRequiredView(source, R.id.new_job_clear_customer_button, "field 'clearCustomerButton' and method 'clearCustomer'");
    target.clearCustomerButton = Utils.castView(view, R.id.new_job_clear_customer_button, "field 'clearCustomerButton'", ImageButton.class);
    clearCustomerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCustomer();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_job_clear_asset_button, "field 'clearAssetButton' and method 'clearAsset'");
    target.clearAssetButton = Utils.castView(view, R.id.new_job_clear_asset_button, "field 'clearAssetButton'", ImageButton.class);
    clearAssetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAsset();
      }
    });
    // The remaining views get no listeners, so they are not remembered here and unbind only nulls
    // them.
    target.duration = Utils.findRequiredViewAsType(source, R.id.new_job_duration, "field 'duration'", TextView.class);
    target.durationButton = Utils.findRequiredViewAsType(source, R.id.new_job_duration_button, "field 'durationButton'", ImageButton.class);
    target.stepsTitle = Utils.findRequiredViewAsType(source, R.id.new_job_steps_title, "field 'stepsTitle'", TextView.class);
    target.stepsContainer = Utils.findRequiredViewAsType(source, R.id.new_job_step_container, "field 'stepsContainer'", LinearLayout.class);
    target.fieldsTitle = Utils.findRequiredViewAsType(source, R.id.new_job_fields_title, "field 'fieldsTitle'", TextView.class);
    // Bound as a plain View with no type check, unlike the other fields.
    target.tagsInfo = Utils.findRequiredView(source, R.id.new_job_assign_tag_info, "field 'tagsInfo'");
    target.tagsList = Utils.findRequiredViewAsType(source, R.id.new_job_assign_tag_list, "field 'tagsList'", TextView.class);
    target.fieldsContainer = Utils.findRequiredViewAsType(source, R.id.new_job_field_container, "field 'fieldsContainer'", LinearLayout.class);
    target.assignContainer = Utils.findRequiredViewAsType(source, R.id.new_job_assign_container, "field 'assignContainer'", LinearLayout.class);
    // Typed as ViewGroup, so any container view with this id passes the cast.
    target.assignContainerParent = Utils.findRequiredViewAsType(source, R.id.new_job_assign_container_parent, "field 'assignContainerParent'", ViewGroup.class);
    target.selectWorkerSpinner = Utils.findRequiredViewAsType(source, R.id.new_job_worker_spinner, "field 'selectWorkerSpinner'", Spinner.class);
    target.workerTitle = Utils.findRequiredViewAsType(source, R.id.new_job_worker_title, "field 'workerTitle'", TextView.class);
    target.startTimeTitle = Utils.findRequiredViewAsType(source, R.id.new_job_start_time_title, "field 'startTimeTitle'", TextView.class);
    // The lookup fails at bind time if the layout holds a view of any other type under this id.
    target.startTimeChooser = Utils.findRequiredViewAsType(source, R.id.new_job_start_time, "field 'startTimeChooser'", DateTimeEditor.class);
    target.assignTitle = Utils.findRequiredViewAsType(source, R.id.new_job_assign_to, "field 'assignTitle'", TextView.class);
    target.assignToGroupTitle = Utils.findRequiredViewAsType(source, R.id.new_job_group_title, "field 'assignToGroupTitle'", TextView.class);
    target.assignToGroupSpinner = Utils.findRequiredViewAsType(source, R.id.new_job_group_spinner, "field 'assignToGroupSpinner'", Spinner.class);
    target.new_job_asset_container_parent = Utils.findRequiredViewAsType(source, R.id.new_job_asset_container_parent, "field 'new_job_asset_container_parent'", CardView.class);
    target.assetTitle = Utils.findRequiredViewAsType(source, R.id.new_job_asset_title, "field 'assetTitle'", TextView.class);
    target.assetName = Utils.findRequiredViewAsType(source, R.id.new_job_asset_name, "field 'assetName'", TextView.class);
    target.assetAddress = Utils.findRequiredViewAsType(source, R.id.new_job_asset_address, "field 'assetAddress'", TextView.class);
    // A failed lookup anywhere above ends the constructor and leaves the fields already assigned
    // in place on the fragment.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // Read into a local and then cleared, so a second unbind finds null and throws.
    JobEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the view hierarchy; fragment code that touches these
    // fields after this gets null.
    target.templateName = null;
    target.customerName = null;
    target.customerFormLabel = null;
    target.customerSearchButton = null;
    target.selectAssetButton = null;
    target.addCustomerButton = null;
    target.selectCustomerFromMapButton = null;
    target.clearCustomerButton = null;
    target.clearAssetButton = null;
    target.duration = null;
    target.durationButton = null;
    target.stepsTitle = null;
    target.stepsContainer = null;
    target.fieldsTitle = null;
    target.tagsInfo = null;
    target.tagsList = null;
    target.fieldsContainer = null;
    target.assignContainer = null;
    target.assignContainerParent = null;
    target.selectWorkerSpinner = null;
    target.workerTitle = null;
    target.startTimeTitle = null;
    target.startTimeChooser = null;
    target.assignTitle = null;
    target.assignToGroupTitle = null;
    target.assignToGroupSpinner = null;
    target.new_job_asset_container_parent = null;
    target.assetTitle = null;
    target.assetName = null;
    target.assetAddress = null;
    target.scrollView = null;

    // Removes the listeners from the remembered views so they no longer hold listeners that
    // reference the fragment.
    customerSearchButtonView.setOnClickListener(null);
    customerSearchButtonView = null;
    selectAssetButtonView.setOnClickListener(null);
    selectAssetButtonView = null;
    addCustomerButtonView.setOnClickListener(null);
    addCustomerButtonView = null;
    selectCustomerFromMapButtonView.setOnClickListener(null);
    selectCustomerFromMapButtonView = null;
    clearCustomerButtonView.setOnClickListener(null);
    clearCustomerButtonView = null;
    clearAssetButtonView.setOnClickListener(null);
    // After this the object holds no views and no target.
    clearAssetButtonView = null;
  }
}
