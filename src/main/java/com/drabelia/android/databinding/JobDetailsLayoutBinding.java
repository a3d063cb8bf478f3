/*
 * Wraps an inflated job_details_layout whose root is a NestedScrollView and holds typed references
 * to its text fields, buttons, pagers, indicators, containers and the equipment list. The inflate
 * overloads create the tree and pass it to bind, which looks up each required id in a fixed order
 * and checks every result. A nested header layout gets its own JobDetailsHeaderBinding, built by
 * handing the found view to JobDetailsHeaderBinding.bind, so the header's lookups and failures
 * happen inside this bind call. If any view is missing, bind throws an exception naming that id
 * instead of returning a partial binding.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.drabelia.android.R;

public final class JobDetailsLayoutBinding implements ViewBinding {
  /**
   * Kept private behind getRoot; it is the same object as jobDetailsScrollView, because both come
   * from casting the one root view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView completedFields;

  @NonNull
  public final Button jobDetailsCalendarAddButton;

  @NonNull
  public final LinearLayout jobDetailsCurrentStepContainer;

  @NonNull
  public final ViewPager jobDetailsCustomFieldSwitcher;

  @NonNull
  public final LinearLayout jobDetailsCustomFieldsContainer;

  @NonNull
  public final TextView jobDetailsDeadline;

  @NonNull
  public final FrameLayout jobDetailsEquipmentsContainer;

  @NonNull
  public final RecyclerView jobDetailsEquipmentsList;

  @NonNull
  public final TextView jobDetailsJobAssetsContent;

  @NonNull
  public final TextView jobDetailsJobAssetsHint;

  @NonNull
  public final FrameLayout jobDetailsJobAssetsLayout;

  @NonNull
  public final TextView jobDetailsJobAssetsTitle;

  @NonNull
  public final TextView jobDetailsJobCustomerHint;

  @NonNull
  public final FrameLayout jobDetailsJobCustomerLayout;

  @NonNull
  public final TextView jobDetailsJobCustomerNotesContent;

  @NonNull
  public final TextView jobDetailsJobCustomerTitle;

  @NonNull
  public final TextView jobDetailsJobNotesContent;

  @NonNull
  public final TextView jobDetailsJobNotesHint;

  @NonNull
  public final FrameLayout jobDetailsJobNotesLayout;

  @NonNull
  public final TextView jobDetailsJobNotesTitle;

  @NonNull
  public final Button jobDetailsMoreButton;

  @NonNull
  public final ImageView jobDetailsNextCustomFieldIndicator;

  @NonNull
  public final ImageView jobDetailsNextStepIndicator;

  @NonNull
  public final TextView jobDetailsNoCustomFieldsText;

  @NonNull
  public final LinearLayout jobDetailsOptionsContainer;

  /**
   * Holds a whole header binding, not a plain view. Its getRoot gives the included root row, and
   * its fields reach the header's buttons and labels, so callers go through this field to touch
   * the header.
   */
  @NonNull
  public final JobDetailsHeaderBinding jobDetailsOuterRef;

  @NonNull
  public final ImageView jobDetailsPreviousCustomFieldIndicator;

  @NonNull
  public final ImageView jobDetailsPreviousStepIndicator;

  /**
   * Not found by id: bind casts the root itself, so this field and getRoot always point to the
   * same scroll view.
   */
  @NonNull
  public final NestedScrollView jobDetailsScrollView;

  @NonNull
  public final Button jobDetailsSignatureButton;

  @NonNull
  public final ViewPager jobDetailsStepSwitcher;

  @NonNull
  public final TextView requiredFields;

  /**
   * Private, so instances come only from bind, after every lookup, including the nested header
   * binding, has succeeded.
   */
  private JobDetailsLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView completedFields, @NonNull Button jobDetailsCalendarAddButton,
      @NonNull LinearLayout jobDetailsCurrentStepContainer,
      @NonNull ViewPager jobDetailsCustomFieldSwitcher,
      @NonNull LinearLayout jobDetailsCustomFieldsContainer, @NonNull TextView jobDetailsDeadline,
      @NonNull FrameLayout jobDetailsEquipmentsContainer,
      @NonNull RecyclerView jobDetailsEquipmentsList,
      @NonNull TextView jobDetailsJobAssetsContent, @NonNull TextView jobDetailsJobAssetsHint,
      @NonNull FrameLayout jobDetailsJobAssetsLayout, @NonNull TextView jobDetailsJobAssetsTitle,
      @NonNull TextView jobDetailsJobCustomerHint,
      @NonNull FrameLayout jobDetailsJobCustomerLayout,
      @NonNull TextView jobDetailsJobCustomerNotesContent,
      @NonNull TextView jobDetailsJobCustomerTitle, @NonNull TextView jobDetailsJobNotesContent,
      @NonNull TextView jobDetailsJobNotesHint, @NonNull FrameLayout jobDetailsJobNotesLayout,
      @NonNull TextView jobDetailsJobNotesTitle, @NonNull Button jobDetailsMoreButton,
      @NonNull ImageView jobDetailsNextCustomFieldIndicator,
      @NonNull ImageView jobDetailsNextStepIndicator, @NonNull TextView jobDetailsNoCustomFieldsText,
      @NonNull LinearLayout jobDetailsOptionsContainer,
      @NonNull JobDetailsHeaderBinding jobDetailsOuterRef,
      @NonNull ImageView jobDetailsPreviousCustomFieldIndicator,
      @NonNull ImageView jobDetailsPreviousStepIndicator,
      @NonNull NestedScrollView jobDetailsScrollView, @NonNull Button jobDetailsSignatureButton,
      @NonNull ViewPager jobDetailsStepSwitcher, @NonNull TextView requiredFields) {
    this.rootView = rootView;
    this.completedFields = completedFields;
    this.jobDetailsCalendarAddButton = jobDetailsCalendarAddButton;
    this.jobDetailsCurrentStepContainer = jobDetailsCurrentStepContainer;
    this.jobDetailsCustomFieldSwitcher = jobDetailsCustomFieldSwitcher;
    this.jobDetailsCustomFieldsContainer = jobDetailsCustomFieldsContainer;
    this.jobDetailsDeadline = jobDetailsDeadline;
    this.jobDetailsEquipmentsContainer = jobDetailsEquipmentsContainer;
    this.jobDetailsEquipmentsList = jobDetailsEquipmentsList;
    this.jobDetailsJobAssetsContent = jobDetailsJobAssetsContent;
    this.jobDetailsJobAssetsHint = jobDetailsJobAssetsHint;
    this.jobDetailsJobAssetsLayout = jobDetailsJobAssetsLayout;
    this.jobDetailsJobAssetsTitle = jobDetailsJobAssetsTitle;
    this.jobDetailsJobCustomerHint = jobDetailsJobCustomerHint;
    this.jobDetailsJobCustomerLayout = jobDetailsJobCustomerLayout;
    this.jobDetailsJobCustomerNotesContent = jobDetailsJobCustomerNotesContent;
    this.jobDetailsJobCustomerTitle = jobDetailsJobCustomerTitle;
    this.jobDetailsJobNotesContent = jobDetailsJobNotesContent;
    this.jobDetailsJobNotesHint = jobDetailsJobNotesHint;
    this.jobDetailsJobNotesLayout = jobDetailsJobNotesLayout;
    this.jobDetailsJobNotesTitle = jobDetailsJobNotesTitle;
    this.jobDetailsMoreButton = jobDetailsMoreButton;
    this.jobDetailsNextCustomFieldIndicator = jobDetailsNextCustomFieldIndicator;
    this.jobDetailsNextStepIndicator = jobDetailsNextStepIndicator;
    this.jobDetailsNoCustomFieldsText = jobDetailsNoCustomFieldsText;
    this.jobDetailsOptionsContainer = jobDetailsOptionsContainer;
    this.jobDetailsOuterRef = jobDetailsOuterRef;
    this.jobDetailsPreviousCustomFieldIndicator = jobDetailsPreviousCustomFieldIndicator;
    this.jobDetailsPreviousStepIndicator = jobDetailsPreviousStepIndicator;
    this.jobDetailsScrollView = jobDetailsScrollView;
    this.jobDetailsSignatureButton = jobDetailsSignatureButton;
    this.jobDetailsStepSwitcher = jobDetailsStepSwitcher;
    this.requiredFields = requiredFields;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static JobDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.job_details_layout, parent, false);
    // Precondition: a true flag needs a non-null parent, since addView is then called on it
    // directly; a false flag accepts null.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is attached before binding, so if bind throws, the inflated view stays in the
    // parent with no binding referring to it.
    return bind(root);
  }

  @NonNull
  public static JobDetailsLayoutBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that after a break it still names the id that was being
    // looked for.
    int id;
    // A break from inside this block skips the return and reaches the throw below; the only other
    // way out is the return.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if completed_fields
      // is found but job_details_calendar_add_button is not, id is left at the button's id and the
      // exception names it, with no later ids checked.
      id = R.id.completed_fields;
      TextView completedFields = ViewBindings.findChildViewById(rootView, id);
      if (completedFields == null) {
        break missingId;
      }

      id = R.id.job_details_calendar_add_button;
      Button jobDetailsCalendarAddButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCalendarAddButton == null) {
        break missingId;
      }

      id = R.id.job_details_current_step_container;
      LinearLayout jobDetailsCurrentStepContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCurrentStepContainer == null) {
        break missingId;
      }

      id = R.id.job_details_custom_field_switcher;
      // The lookup result is assigned to the typed local, so a view with this id but another class
      // throws ClassCastException at once instead of taking the missing-id path; the same holds
      // for every typed lookup here.
      ViewPager jobDetailsCustomFieldSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCustomFieldSwitcher == null) {
        break missingId;
      }

      id = R.id.job_details_custom_fields_container;
      LinearLayout jobDetailsCustomFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCustomFieldsContainer == null) {
        break missingId;
      }

      id = R.id.job_details_deadline;
      TextView jobDetailsDeadline = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsDeadline == null) {
        break missingId;
      }

      id = R.id.job_details_equipments_container;
      FrameLayout jobDetailsEquipmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsEquipmentsContainer == null) {
        break missingId;
      }

      id = R.id.job_details_equipments_list;
      // The equipment list is bound like any other view here; no adapter or layout manager is
      // attached, so callers must set those before the list shows items.
      RecyclerView jobDetailsEquipmentsList = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsEquipmentsList == null) {
        break missingId;
      }

      id = R.id.job_details_job_assets_content;
      TextView jobDetailsJobAssetsContent = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobAssetsContent == null) {
        break missingId;
      }

      id = R.id.job_details_job_assets_hint;
      TextView jobDetailsJobAssetsHint = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobAssetsHint == null) {
        break missingId;
      }

      id = R.id.job_details_job_assets_layout;
      FrameLayout jobDetailsJobAssetsLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobAssetsLayout == null) {
        break missingId;
      }

      id = R.id.job_details_job_assets_title;
      TextView jobDetailsJobAssetsTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobAssetsTitle == null) {
        break missingId;
      }

      id = R.id.job_details_job_customer_hint;
      TextView jobDetailsJobCustomerHint = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobCustomerHint == null) {
        break missingId;
      }

      id = R.id.job_details_job_customer_layout;
      FrameLayout jobDetailsJobCustomerLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobCustomerLayout == null) {
        break missingId;
      }

      id = R.id.job_details_job_customer_notes_content;
      TextView jobDetailsJobCustomerNotesContent = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobCustomerNotesContent == null) {
        break missingId;
      }

      id = R.id.job_details_job_customer_title;
      TextView jobDetailsJobCustomerTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobCustomerTitle == null) {
        break missingId;
      }

      id = R.id.job_details_job_notes_content;
      TextView jobDetailsJobNotesContent = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobNotesContent == null) {
        break missingId;
      }

      id = R.id.job_details_job_notes_hint;
      TextView jobDetailsJobNotesHint = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobNotesHint == null) {
        break missingId;
      }

      id = R.id.job_details_job_notes_layout;
      FrameLayout jobDetailsJobNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobNotesLayout == null) {
        break missingId;
      }

      id = R.id.job_details_job_notes_title;
      TextView jobDetailsJobNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobNotesTitle == null) {
        break missingId;
      }

      id = R.id.job_details_more_button;
      Button jobDetailsMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsMoreButton == null) {
        break missingId;
      }

      id = R.id.job_details_next_custom_field_indicator;
      ImageView jobDetailsNextCustomFieldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNextCustomFieldIndicator == null) {
        break missingId;
      }

      id = R.id.job_details_next_step_indicator;
      ImageView jobDetailsNextStepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNextStepIndicator == null) {
        break missingId;
      }

      id = R.id.job_details_no_custom_fields_text;
      TextView jobDetailsNoCustomFieldsText = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNoCustomFieldsText == null) {
        break missingId;
      }

      id = R.id.job_details_options_container;
      LinearLayout jobDetailsOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsOptionsContainer == null) {
        break missingId;
      }

      id = R.id.job_details_outer_ref;
      // Kept as a plain View because it is handed on as the root of a nested binding rather than
      // stored directly.
      View jobDetailsOuterRef = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsOuterRef == null) {
        break missingId;
      }
      // Runs the header's own bind on the found view. If a header child is missing, the exception
      // thrown there names the header's id rather than job_details_outer_ref and leaves this
      // method before any later lookup. The included root must also be a LinearLayout, or the
      // header's cast throws.
      JobDetailsHeaderBinding binding_jobDetailsOuterRef = JobDetailsHeaderBinding.bind(jobDetailsOuterRef);

      id = R.id.job_details_previous_custom_field_indicator;
      ImageView jobDetailsPreviousCustomFieldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsPreviousCustomFieldIndicator == null) {
        break missingId;
      }

      id = R.id.job_details_previous_step_indicator;
      ImageView jobDetailsPreviousStepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsPreviousStepIndicator == null) {
        break missingId;
      }

      // No lookup is needed because this id names the root, so it cannot be missing; the cast
      // fails only when the root has another class.
      NestedScrollView jobDetailsScrollView = (NestedScrollView) rootView;

      id = R.id.job_details_signature_button;
      Button jobDetailsSignatureButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsSignatureButton == null) {
        break missingId;
      }

      id = R.id.job_details_step_switcher;
      ViewPager jobDetailsStepSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsStepSwitcher == null) {
        break missingId;
      }

      id = R.id.required_fields;
      TextView requiredFields = ViewBindings.findChildViewById(rootView, id);
      if (requiredFields == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups, along with the nested header bind, succeeded, so
      // no constructor argument is null.
      return new JobDetailsLayoutBinding((NestedScrollView) rootView, completedFields,
          jobDetailsCalendarAddButton, jobDetailsCurrentStepContainer,
          jobDetailsCustomFieldSwitcher, jobDetailsCustomFieldsContainer, jobDetailsDeadline,
          jobDetailsEquipmentsContainer, jobDetailsEquipmentsList, jobDetailsJobAssetsContent,
          jobDetailsJobAssetsHint, jobDetailsJobAssetsLayout, jobDetailsJobAssetsTitle,
          jobDetailsJobCustomerHint, jobDetailsJobCustomerLayout, jobDetailsJobCustomerNotesContent,
          jobDetailsJobCustomerTitle, jobDetailsJobNotesContent, jobDetailsJobNotesHint,
          jobDetailsJobNotesLayout, jobDetailsJobNotesTitle, jobDetailsMoreButton,
          jobDetailsNextCustomFieldIndicator, jobDetailsNextStepIndicator,
          jobDetailsNoCustomFieldsText, jobDetailsOptionsContainer, binding_jobDetailsOuterRef,
          jobDetailsPreviousCustomFieldIndicator, jobDetailsPreviousStepIndicator,
          jobDetailsScrollView, jobDetailsSignatureButton, jobDetailsStepSwitcher, requiredFields);
    }
    // The message carries the full resource name, such as com.drabelia.android:id/required_fields.
    // A missing view is reported by exception, never by a null binding, so callers facing
    // uncertain layouts must catch NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    // The id named here is always the first missing one in lookup order, because each break leaves
    // the block at once.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
