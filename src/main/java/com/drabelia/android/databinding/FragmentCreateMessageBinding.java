/*
 * Wraps the fragment_create_message layout so callers reach its twenty named child views through
 * typed final fields instead of repeated lookups. Both inflate overloads turn the layout resource
 * into a view tree and pass its root to bind. bind is the only place an instance is built. It
 * looks up each child id in a fixed order, stops at the first one that is absent, and reports that
 * view by resource name in a NullPointerException. The constructor is private and bind calls it
 * only after every lookup succeeded, so a returned binding never holds a null view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Holds no state beyond the view references captured at bind time. Every field is final and set
 * once in the constructor, so one binding describes one inflated tree, and a new tree needs a new
 * bind or inflate call.
 */
public final class FragmentCreateMessageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the view it receives to LinearLayout
   * before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout createMessageAboutJobQueryContainer;

  /**
   * This is the only container held as a ScrollView; the other section containers are
   * LinearLayouts, so code that swaps sections must use this field's own type.
   */
  @NonNull
  public final ScrollView createMessageEnterSubjectContainer;

  @NonNull
  public final LinearLayout createMessagePromptContainer;

  @NonNull
  public final ListView createMessageSelectJobList;

  @NonNull
  public final LinearLayout createMessageStartOptionsContainer;

  @NonNull
  public final EditText createMessageSubjectText;

  @NonNull
  public final Button createThreadAboutJobCurrent;

  @NonNull
  public final Button createThreadAboutJobNone;

  @NonNull
  public final Button createThreadDoneButton;

  @NonNull
  public final Button createThreadPromptButton;

  /**
   * Typed as the StickyListHeadersListView class from the stickylistheaders library. The layout
   * must place that class under create_thread_recipients_grid, because bind assigns the lookup
   * result to this type.
   */
  @NonNull
  public final StickyListHeadersListView createThreadRecipientsGrid;

  @NonNull
  public final Button createThreadSelectedRecipientsButton;

  /**
   * Each recipient CheckBox here is paired with a LinearLayout container field. bind requires both
   * ids, so removing either one from the layout makes bind throw.
   */
  @NonNull
  public final CheckBox createThreadToAllDispatchers;

  @NonNull
  public final LinearLayout createThreadToAllDispatchersContainer;

  @NonNull
  public final CheckBox createThreadToCustomer;

  @NonNull
  public final LinearLayout createThreadToCustomerContainer;

  @NonNull
  public final CheckBox createThreadToPartnerCustomer;

  @NonNull
  public final LinearLayout createThreadToPartnerCustomerContainer;

  @NonNull
  public final CheckBox createThreadToPartnerDispatcher;

  @NonNull
  public final LinearLayout createThreadToPartnerDispatcherContainer;

  /**
   * Private, so bind is the only way to get an instance. The parameter order must match the
   * argument order in bind's final new expression: many parameters share a type, such as Button or
   * CheckBox, so a swap would still compile and silently bind the wrong view.
   */
  private FragmentCreateMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createMessageAboutJobQueryContainer,
      @NonNull ScrollView createMessageEnterSubjectContainer,
      @NonNull LinearLayout createMessagePromptContainer,
      @NonNull ListView createMessageSelectJobList,
      @NonNull LinearLayout createMessageStartOptionsContainer,
      @NonNull EditText createMessageSubjectText, @NonNull Button createThreadAboutJobCurrent,
      @NonNull Button createThreadAboutJobNone, @NonNull Button createThreadDoneButton,
      @NonNull Button createThreadPromptButton,
      @NonNull StickyListHeadersListView createThreadRecipientsGrid,
      @NonNull Button createThreadSelectedRecipientsButton,
      @NonNull CheckBox createThreadToAllDispatchers,
      @NonNull LinearLayout createThreadToAllDispatchersContainer,
      @NonNull CheckBox createThreadToCustomer,
      @NonNull LinearLayout createThreadToCustomerContainer,
      @NonNull CheckBox createThreadToPartnerCustomer,
      @NonNull LinearLayout createThreadToPartnerCustomerContainer,
      @NonNull CheckBox createThreadToPartnerDispatcher,
      @NonNull LinearLayout createThreadToPartnerDispatcherContainer) {
    this.rootView = rootView;
    this.createMessageAboutJobQueryContainer = createMessageAboutJobQueryContainer;
    this.createMessageEnterSubjectContainer = createMessageEnterSubjectContainer;
    this.createMessagePromptContainer = createMessagePromptContainer;
    this.createMessageSelectJobList = createMessageSelectJobList;
    this.createMessageStartOptionsContainer = createMessageStartOptionsContainer;
    this.createMessageSubjectText = createMessageSubjectText;
    this.createThreadAboutJobCurrent = createThreadAboutJobCurrent;
    this.createThreadAboutJobNone = createThreadAboutJobNone;
    this.createThreadDoneButton = createThreadDoneButton;
    this.createThreadPromptButton = createThreadPromptButton;
    this.createThreadRecipientsGrid = createThreadRecipientsGrid;
    this.createThreadSelectedRecipientsButton = createThreadSelectedRecipientsButton;
    this.createThreadToAllDispatchers = createThreadToAllDispatchers;
    this.createThreadToAllDispatchersContainer = createThreadToAllDispatchersContainer;
    this.createThreadToCustomer = createThreadToCustomer;
    this.createThreadToCustomerContainer = createThreadToCustomerContainer;
    this.createThreadToPartnerCustomer = createThreadToPartnerCustomer;
    this.createThreadToPartnerCustomerContainer = createThreadToPartnerCustomerContainer;
    this.createThreadToPartnerDispatcher = createThreadToPartnerDispatcher;
    this.createThreadToPartnerDispatcherContainer = createThreadToPartnerDispatcherContainer;
  }

  /**
   * Returns the LinearLayout that bind received, already narrowed from View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is created without layout params from any parent
   * and is left detached for the caller to add.
   */
  @NonNull
  public static FragmentCreateMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the view afterwards, so bind receives the
   * layout root; inflating with true would return the parent instead. Passing parent still lets
   * the inflater build layout params suited to it. When attachToParent is true, parent must be
   * non-null, because addView is called on it directly.
   */
  @NonNull
  public static FragmentCreateMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_create_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a required view is missing, the exception is thrown with
    // root already attached to parent.
    return bind(root);
  }

  /**
   * Validates and captures every required child under rootView. rootView must be a LinearLayout
   * whose tree holds all twenty ids, or bind throws.
   */
  @NonNull
  public static FragmentCreateMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each step sets id before its lookup so the code after the block knows which view failed. For
    // example, if only create_thread_done_button is absent, the first eight lookups succeed, id
    // stays at R.id.create_thread_done_button, and the exception names that resource.
    missingId: {
      id = R.id.create_message_about_job_query_container;
      // findChildViewById is generic, so its result is cast to LinearLayout implicitly at this
      // assignment. A view of another class under this id throws ClassCastException here instead
      // of breaking out of the block.
      LinearLayout createMessageAboutJobQueryContainer = ViewBindings.findChildViewById(rootView, id);
      if (createMessageAboutJobQueryContainer == null) {
        break missingId;
      }

      id = R.id.create_message_enter_subject_container;
      ScrollView createMessageEnterSubjectContainer = ViewBindings.findChildViewById(rootView, id);
      if (createMessageEnterSubjectContainer == null) {
        break missingId;
      }

      id = R.id.create_message_prompt_container;
      LinearLayout createMessagePromptContainer = ViewBindings.findChildViewById(rootView, id);
      if (createMessagePromptContainer == null) {
        break missingId;
      }

      id = R.id.create_message_select_job_list;
      ListView createMessageSelectJobList = ViewBindings.findChildViewById(rootView, id);
      if (createMessageSelectJobList == null) {
        break missingId;
      }

      id = R.id.create_message_start_options_container;
      LinearLayout createMessageStartOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (createMessageStartOptionsContainer == null) {
        break missingId;
      }

      id = R.id.create_message_subject_text;
      EditText createMessageSubjectText = ViewBindings.findChildViewById(rootView, id);
      if (createMessageSubjectText == null) {
        break missingId;
      }

      id = R.id.create_thread_about_job_current;
      Button createThreadAboutJobCurrent = ViewBindings.findChildViewById(rootView, id);
      if (createThreadAboutJobCurrent == null) {
        break missingId;
      }

      id = R.id.create_thread_about_job_none;
      Button createThreadAboutJobNone = ViewBindings.findChildViewById(rootView, id);
      if (createThreadAboutJobNone == null) {
        break missingId;
      }

      id = R.id.create_thread_done_button;
      Button createThreadDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (createThreadDoneButton == null) {
        break missingId;
      }

      id = R.id.create_thread_prompt_button;
      Button createThreadPromptButton = ViewBindings.findChildViewById(rootView, id);
      if (createThreadPromptButton == null) {
        break missingId;
      }

      id = R.id.create_thread_recipients_grid;
      // A null result is the only way this step breaks out. A non-null view that is not a
      // StickyListHeadersListView fails the implicit cast instead.
      StickyListHeadersListView createThreadRecipientsGrid = ViewBindings.findChildViewById(rootView, id);
      if (createThreadRecipientsGrid == null) {
        break missingId;
      }

      id = R.id.create_thread_selected_recipients_button;
      Button createThreadSelectedRecipientsButton = ViewBindings.findChildViewById(rootView, id);
      if (createThreadSelectedRecipientsButton == null) {
        break missingId;
      }

      id = R.id.create_thread_to_all_dispatchers;
      CheckBox createThreadToAllDispatchers = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToAllDispatchers == null) {
        break missingId;
      }

      id = R.id.create_thread_to_all_dispatchers_container;
      LinearLayout createThreadToAllDispatchersContainer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToAllDispatchersContainer == null) {
        break missingId;
      }

      id = R.id.create_thread_to_customer;
      CheckBox createThreadToCustomer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToCustomer == null) {
        break missingId;
      }

      id = R.id.create_thread_to_customer_container;
      LinearLayout createThreadToCustomerContainer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToCustomerContainer == null) {
        break missingId;
      }

      id = R.id.create_thread_to_partner_customer;
      CheckBox createThreadToPartnerCustomer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToPartnerCustomer == null) {
        break missingId;
      }

      id = R.id.create_thread_to_partner_customer_container;
      LinearLayout createThreadToPartnerCustomerContainer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToPartnerCustomerContainer == null) {
        break missingId;
      }

      id = R.id.create_thread_to_partner_dispatcher;
      CheckBox createThreadToPartnerDispatcher = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToPartnerDispatcher == null) {
        break missingId;
      }

      // This is the last required lookup. If it succeeds, every local holds a view and control
      // falls through to the constructor call.
      id = R.id.create_thread_to_partner_dispatcher_container;
      LinearLayout createThreadToPartnerDispatcherContainer = ViewBindings.findChildViewById(rootView, id);
      if (createThreadToPartnerDispatcherContainer == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new FragmentCreateMessageBinding((LinearLayout) rootView,
          createMessageAboutJobQueryContainer, createMessageEnterSubjectContainer, createMessagePromptContainer,
          createMessageSelectJobList, createMessageStartOptionsContainer, createMessageSubjectText,
          createThreadAboutJobCurrent, createThreadAboutJobNone, createThreadDoneButton,
          createThreadPromptButton, createThreadRecipientsGrid, createThreadSelectedRecipientsButton,
          createThreadToAllDispatchers, createThreadToAllDispatchersContainer, createThreadToCustomer,
          createThreadToCustomerContainer, createThreadToPartnerCustomer,
          createThreadToPartnerCustomerContainer, createThreadToPartnerDispatcher,
          createThreadToPartnerDispatcherContainer);
    }
    // Reached only through a break, so id holds the identifier of the failed lookup.
    // getResourceName turns it into a full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a binding with empty fields, whenever any required
    // view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
