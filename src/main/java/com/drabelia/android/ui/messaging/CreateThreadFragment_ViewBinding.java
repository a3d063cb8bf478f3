/*
 * Connects a CreateThreadFragment to the views of its layout. The constructor looks up each view
 * by resource id inside the source view, assigns it to a field on the fragment, and attaches
 * listeners that forward list-item clicks and button clicks to fragment methods. Views that get a
 * listener are also kept in this object's own fields, so unbind can detach those listeners later.
 * unbind is meant to run once after construction: it nulls the fragment's view fields, removes
 * every listener, and a second call throws IllegalStateException.
 */
package com.drabelia.android.ui.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CreateThreadFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared, which is
   * what the guard in unbind checks.
   */
  private CreateThreadFragment target;

  /**
   * The six View fields hold only views that were given a listener; views that are just assigned
   * to fragment fields are cleared through target instead.
   */
  private View selectJobListView;

  private View aboutJobCurrentView;

  private View promptButtonView;

  private View selectedRecipientsButtonView;

  private View aboutJobNoneView;

  private View doneButtonView;

  public CreateThreadFragment_ViewBinding(final CreateThreadFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent from source or the view is not of the
    // given type, so every id here must exist in the layout; the quoted text names the field in
    // that failure's message.
    target.enterSubjectEditText = Utils.findRequiredViewAsType(source, R.id.create_message_subject_text, "field 'enterSubjectEditText'", EditText.class);
    target.startOptions = Utils.findRequiredViewAsType(source, R.id.create_message_start_options_container, "field 'startOptions'", ViewGroup.class);
    target.aboutJobQuery = Utils.findRequiredViewAsType(source, R.id.create_message_about_job_query_container, "field 'aboutJobQuery'", ViewGroup.class);
    target.enterSubjectContainer = Utils.findRequiredViewAsType(source, R.id.create_message_enter_subject_container, "field 'enterSubjectContainer'", ViewGroup.class);
    // Looked up once and used for both the field and the listener, so the description names both
    // bindings that depend on this id.
    view = Utils.findRequiredView(source, R.id.create_message_select_job_list, "field 'selectJobList' and method 'onJobSelected'");
    target.selectJobList = Utils.castView(view, R.id.create_message_select_job_list, "field 'selectJobList'", ListView.class);
    selectJobListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position reaches the fragment; parent, itemView and id are dropped, so
        // onJobSelected must map the position to its own data.
        target.onJobSelected(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_thread_about_job_current, "field 'createThreadAboutJobCurrent' and method 'onMessageAboutJobCurrentClicked'");
    target.createThreadAboutJobCurrent = Utils.castView(view, R.id.create_thread_about_job_current, "field 'createThreadAboutJobCurrent'", Button.class);
    aboutJobCurrentView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMessageAboutJobCurrentClicked();
      }
    });
    target.recipientsList = Utils.findRequiredViewAsType(source, R.id.create_thread_recipients_grid, "field 'recipientsList'", StickyListHeadersListView.class);
    target.toCustomer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_customer, "field 'toCustomer'", CheckBox.class);
    target.toAllDispatchers = Utils.findRequiredViewAsType(source, R.id.create_thread_to_all_dispatchers, "field 'toAllDispatchers'", CheckBox.class);
    target.toPartnerDispatcher = Utils.findRequiredViewAsType(source, R.id.create_thread_to_partner_dispatcher, "field 'toPartnerDispatcher'", CheckBox.class);
    target.toPartnerCustomer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_partner_customer, "field 'toPartnerCustomer'", CheckBox.class);
    target.toCustomerContainer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_customer_container, "field 'toCustomerContainer'", ViewGroup.class);
    target.toAllDispatchersContainer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_all_dispatchers_container, "field 'toAllDispatchersContainer'", ViewGroup.class);
    target.toPartnerDispatcherContainer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_partner_dispatcher_container, "field 'toPartnerDispatcherContainer'", ViewGroup.class);
    target.toPartnerCustomerContainer = Utils.findRequiredViewAsType(source, R.id.create_thread_to_partner_customer_container, "field 'toPartnerCustomerContainer'", ViewGroup.class);
    target.promptContainer = Utils.findRequiredViewAsType(source, R.id.create_message_prompt_container, "field 'promptContainer'", ViewGroup.class);
    // No fragment field is set for this button; only its click handler is bound, so
    // promptButtonView is the sole reference kept to it.
    view = Utils.findRequiredView(source, R.id.create_thread_prompt_button, "method 'onPromptToCreateThreadClicked'");
    promptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPromptToCreateThreadClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_thread_selected_recipients_button, "method 'onRecipientsSelected'");
    selectedRecipientsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRecipientsSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_thread_about_job_none, "method 'onMessageAboutJobNoneClicked'");
    aboutJobNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMessageAboutJobNoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_thread_done_button, "method 'onDonePressed'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDonePressed();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first while the fragment's fields are still
    // nulled through the copy.
    CreateThreadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enterSubjectEditText = null;
    target.startOptions = null;
    target.aboutJobQuery = null;
    target.enterSubjectContainer = null;
    target.selectJobList = null;
    target.createThreadAboutJobCurrent = null;
    target.recipientsList = null;
    target.toCustomer = null;
    target.toAllDispatchers = null;
    target.toPartnerDispatcher = null;
    target.toPartnerCustomer = null;
    target.toCustomerContainer = null;
    target.toAllDispatchersContainer = null;
    target.toPartnerDispatcherContainer = null;
    target.toPartnerCustomerContainer = null;
    target.promptContainer = null;

    ((AdapterView<?>) selectJobListView).setOnItemClickListener(null);
    selectJobListView = null;
    // Each listener is removed before its field is nulled, because after that this object has no
    // way to reach the view again.
    aboutJobCurrentView.setOnClickListener(null);
    aboutJobCurrentView = null;
    promptButtonView.setOnClickListener(null);
    promptButtonView = null;
    selectedRecipientsButtonView.setOnClickListener(null);
    selectedRecipientsButtonView = null;
    aboutJobNoneView.setOnClickListener(null);
    aboutJobNoneView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
