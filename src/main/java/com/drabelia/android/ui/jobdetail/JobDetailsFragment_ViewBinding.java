/*
 * Fills the job-details fragment's view fields from an inflated view tree and nulls them again on
 * unbind. The constructor finds each view by id under source, checks its type and assigns it
 * straight into the fragment's fields, so those fields must be visible to this package. unbind is
 * the only other entry point and may run only once; after it, the fragment holds no view
 * references. No click handlers are wired here, so any clicks on these views are handled by other
 * code.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class JobDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private JobDetailsFragment target;

  /**
   * source is the root of the fragment's layout. Every lookup is required, so a layout that lacks
   * an id, or holds a view of the wrong type, throws during construction, and the quoted field
   * name appears in the message. Lookups run in order, so when one throws, the fields assigned
   * before it stay set.
   */
  public JobDetailsFragment_ViewBinding(JobDetailsFragment target, View source) {
    this.target = target;

    // Type checks accept subclasses: a Button placed at job_details_label_one would pass because
    // Button extends TextView, while an ImageView would throw.
    target.labelOneView = Utils.findRequiredViewAsType(source, R.id.job_details_label_one, "field 'labelOneView'", TextView.class);
    target.labelTwoView = Utils.findRequiredViewAsType(source, R.id.job_details_label_two, "field 'labelTwoView'", TextView.class);
    target.labelThreeView = Utils.findRequiredViewAsType(source, R.id.job_details_label_three, "field 'labelThreeView'", TextView.class);
    // This id lacks the job_details_ prefix. findViewById returns the first match under source, so
    // a duplicate id in a nested layout would bind whichever view comes first.
    target.displayTimeView = Utils.findRequiredViewAsType(source, R.id.job_start_time_text_view, "field 'displayTimeView'", TextView.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.job_details_duration, "field 'durationView'", TextView.class);
    target.jobIdTextView = Utils.findRequiredViewAsType(source, R.id.job_details_job_id, "field 'jobIdTextView'", TextView.class);
    target.timeType = Utils.findRequiredViewAsType(source, R.id.job_details_time_type, "field 'timeType'", TextView.class);
    target.noCustomFields = Utils.findRequiredViewAsType(source, R.id.job_details_no_custom_fields_text, "field 'noCustomFields'", TextView.class);
    target.signatureButton = Utils.findRequiredViewAsType(source, R.id.job_details_signature_button, "field 'signatureButton'", Button.class);
    // The field name and its id differ: reportsButton is the view with id job_details_more_button,
    // so search by id when changing the layout.
    target.reportsButton = Utils.findRequiredViewAsType(source, R.id.job_details_more_button, "field 'reportsButton'", Button.class);
    target.calendarAddButton = Utils.findRequiredViewAsType(source, R.id.job_details_calendar_add_button, "field 'calendarAddButton'", Button.class);
    target.optionsContainer = Utils.findRequiredViewAsType(source, R.id.job_details_options_container, "field 'optionsContainer'", LinearLayout.class);
    // Bound as NestedScrollView, so the layout must use that class or a subclass; a plain
    // ScrollView would fail the type check.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.job_details_scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.jobOptionsButton = Utils.findRequiredViewAsType(source, R.id.job_details_options_button, "field 'jobOptionsButton'", ImageView.class);
    // The customer, notes and assets sections each bind a hint, a title and a content text, plus
    // the ViewGroup around them. That container is typed only as ViewGroup, so the layout may use
    // any container class.
    target.jobCustomerHint = Utils.findRequiredViewAsType(source, R.id.job_details_job_customer_hint, "field 'jobCustomerHint'", TextView.class);
    target.jobCustomerTitle = Utils.findRequiredViewAsType(source, R.id.job_details_job_customer_title, "field 'jobCustomerTitle'", TextView.class);
    target.jobCustomerNotes = Utils.findRequiredViewAsType(source, R.id.job_details_job_customer_notes_content, "field 'jobCustomerNotes'", TextView.class);
    target.jobCustomerContainer = Utils.findRequiredViewAsType(source, R.id.job_details_job_customer_layout, "field 'jobCustomerContainer'", ViewGroup.class);
    // The four step and custom-field indicators are bound without a type check, so any View class
    // in the layout is accepted.
    target.previousStepIndicator = Utils.findRequiredView(source, R.id.job_details_previous_step_indicator, "field 'previousStepIndicator'");
    target.nextStepIndicator = Utils.findRequiredView(source, R.id.job_details_next_step_indicator, "field 'nextStepIndicator'");
    target.previousFieldIndicator = Utils.findRequiredView(source, R.id.job_details_previous_custom_field_indicator, "field 'previousFieldIndicator'");
    target.nextFieldIndicator = Utils.findRequiredView(source, R.id.job_details_next_custom_field_indicator, "field 'nextFieldIndicator'");
    // Both galleries must be ViewPager instances or subclasses.
    target.customFieldGallery = Utils.findRequiredViewAsType(source, R.id.job_details_custom_field_switcher, "field 'customFieldGallery'", ViewPager.class);
    target.stepGallery = Utils.findRequiredViewAsType(source, R.id.job_details_step_switcher, "field 'stepGallery'", ViewPager.class);
    target.jobTypeView = Utils.findRequiredViewAsType(source, R.id.job_details_job_type, "field 'jobTypeView'", TextView.class);
    target.jobNotesContent = Utils.findRequiredViewAsType(source, R.id.job_details_job_notes_content, "field 'jobNotesContent'", TextView.class);
    target.jobNotesHint = Utils.findRequiredViewAsType(source, R.id.job_details_job_notes_hint, "field 'jobNotesHint'", TextView.class);
    target.jobNotesTitle = Utils.findRequiredViewAsType(source, R.id.job_details_job_notes_title, "field 'jobNotesTitle'", TextView.class);
    target.jobNotesContainer = Utils.findRequiredViewAsType(source, R.id.job_details_job_notes_layout, "field 'jobNotesContainer'", ViewGroup.class);
    target.jobAssetsHint = Utils.findRequiredViewAsType(source, R.id.job_details_job_assets_hint, "field 'jobAssetsHint'", TextView.class);
    target.jobAssetTitle = Utils.findRequiredViewAsType(source, R.id.job_details_job_assets_title, "field 'jobAssetTitle'", TextView.class);
    target.jobAssetNotes = Utils.findRequiredViewAsType(source, R.id.job_details_job_assets_content, "field 'jobAssetNotes'", TextView.class);
    target.jobAssetContainer = Utils.findRequiredViewAsType(source, R.id.job_details_job_assets_layout, "field 'jobAssetContainer'", ViewGroup.class);
    // The accept/decline and paused sections each bind their container plus the buttons or status
    // text inside it.
    target.acceptDeclineContainer = Utils.findRequiredViewAsType(source, R.id.job_details_accept_decline, "field 'acceptDeclineContainer'", ViewGroup.class);
    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.job_details_accept_button, "field 'acceptButton'", Button.class);
    target.declineButton = Utils.findRequiredViewAsType(source, R.id.job_details_decline_button, "field 'declineButton'", Button.class);
    target.pausedContainer = Utils.findRequiredViewAsType(source, R.id.job_details_paused_container, "field 'pausedContainer'", ViewGroup.class);
    target.pausedButton = Utils.findRequiredViewAsType(source, R.id.job_details_paused_button, "field 'pausedButton'", Button.class);
    target.pausedStatus = Utils.findRequiredViewAsType(source, R.id.job_details_paused_status, "field 'pausedStatus'", TextView.class);
    // These two counters also use ids without the job_details_ prefix, as with the start-time
    // view.
    target.requiredFields = Utils.findRequiredViewAsType(source, R.id.required_fields, "field 'requiredFields'", TextView.class);
    target.completedFields = Utils.findRequiredViewAsType(source, R.id.completed_fields, "field 'completedFields'", TextView.class);
    // Bound as a RecyclerView only; no adapter or layout manager is set here.
    target.equipmentList = Utils.findRequiredViewAsType(source, R.id.job_details_equipments_list, "field 'equipmentList'", RecyclerView.class);
    target.deadlineLabel = Utils.findRequiredViewAsType(source, R.id.job_details_deadline, "field 'deadlineLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    JobDetailsFragment target = this.target;
    // Clearing this.target right after this check makes any later call throw
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no reference to the
    // destroyed view tree. A field added to the constructor needs a matching line below.
    target.labelOneView = null;
    target.labelTwoView = null;
    target.labelThreeView = null;
    target.displayTimeView = null;
    target.durationView = null;
    target.jobIdTextView = null;
    target.timeType = null;
    target.noCustomFields = null;
    target.signatureButton = null;
    target.reportsButton = null;
    target.calendarAddButton = null;
    target.optionsContainer = null;
    target.scrollView = null;
    target.jobOptionsButton = null;
    target.jobCustomerHint = null;
    target.jobCustomerTitle = null;
    target.jobCustomerNotes = null;
    target.jobCustomerContainer = null;
    target.previousStepIndicator = null;
    target.nextStepIndicator = null;
    target.previousFieldIndicator = null;
    target.nextFieldIndicator = null;
    target.customFieldGallery = null;
    target.stepGallery = null;
    target.jobTypeView = null;
    target.jobNotesContent = null;
    target.jobNotesHint = null;
    target.jobNotesTitle = null;
    target.jobNotesContainer = null;
    target.jobAssetsHint = null;
    target.jobAssetTitle = null;
    target.jobAssetNotes = null;
    target.jobAssetContainer = null;
    target.acceptDeclineContainer = null;
    target.acceptButton = null;
    target.declineButton = null;
    target.pausedContainer = null;
    target.pausedButton = null;
    target.pausedStatus = null;
    target.requiredFields = null;
    target.completedFields = null;
    target.equipmentList = null;
    target.deadlineLabel = null;
  }
}
