/*
 * Runs a step-by-step wizard for starting a new message thread: an optional prompt, recipient
 * selection, a choice of which job (if any) the thread is about, and subject entry. Each step is a
 * FlowState, and moveToState shows exactly one of four containers for it. Each forward move pushes
 * the step being left onto backStack, so handleBackPress can pop back one step at a time. The
 * choices build up in a CreateThreadData object, which is saved with the current state and stack
 * and rebuilt in onCreate, then handed to the host activity when Done is pressed. Contacts and
 * partners are queried through Daos on the calling thread; jobs come from a background loader that
 * can filter by the first partner's id.
 */
package com.drabelia.android.ui.messaging;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.MessagingContact;
import com.drabelia.android.model.Partner;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.adapter.SelectJobListAdapter;
import com.drabelia.android.ui.messaging.model.CreateThreadData;
import com.drabelia.android.util.PrefsHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A fragment to manage the creation of a new thread.
 * Activities that contain this fragment must implement the
 * {@link CreateThreadFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class CreateThreadFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Job>> {

    /**
     * Bundle keys for the wizard state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CURRENT_STATE = "current_state";
    private static final String KEY_BACKSTACK = "backstack";
    private static final String KEY_CREATE_THREAD_DATA = "create_thread_data";
    @BindView(R.id.create_message_prompt_container) ViewGroup promptContainer;
    @BindView(R.id.create_message_start_options_container) ViewGroup startOptions;
    @BindView(R.id.create_message_about_job_query_container) ViewGroup aboutJobQuery;
    @BindView(R.id.create_message_select_job_list) ListView selectJobList;
    @BindView(R.id.create_thread_about_job_current) Button createThreadAboutJobCurrent;
    @BindView(R.id.create_thread_to_all_dispatchers_container) ViewGroup toAllDispatchersContainer;
    @BindView(R.id.create_thread_to_all_dispatchers) CheckBox toAllDispatchers;
    @BindView(R.id.create_thread_to_customer_container) ViewGroup toCustomerContainer;
    @BindView(R.id.create_thread_to_customer) CheckBox toCustomer;
    @BindView(R.id.create_thread_to_partner_dispatcher_container) ViewGroup toPartnerDispatcherContainer;
    @BindView(R.id.create_thread_to_partner_dispatcher) CheckBox toPartnerDispatcher;
    @BindView(R.id.create_thread_to_partner_customer_container) ViewGroup toPartnerCustomerContainer;
    @BindView(R.id.create_thread_to_partner_customer) CheckBox toPartnerCustomer;
    @BindView(R.id.create_message_enter_subject_container) ViewGroup enterSubjectContainer;
    @BindView(R.id.create_thread_recipients_grid) StickyListHeadersListView recipientsList;
    @BindView(R.id.create_message_subject_text) EditText enterSubjectEditText;

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String PARAM_SELECTED_JOB = "selected_job";
    private static final String PARAM_START_FROM_PROMPT = "start_from_prompt";

    /**
     * Wizard steps; the transitions between them are set by the click handlers below, not by the
     * order of these constants.
     */
    private enum FlowState { PROMPT_TO_CREATE, START, QUERY_ABOUT_JOB, ENTER_SUBJECT }
    /**
     * Job passed in the arguments: -1 when the bundle lacks the key, null when no arguments were
     * set; either value hides the "about current job" button in onCreateView.
     */
    private Long selectedJob;
    /**
     * Starts empty in onCreate and is replaced by each loader result in onLoadFinished.
     */
    private List<Job> jobs;
    private SelectJobListAdapter adapter;
    private SelectRecipientListAdapter recipientsAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Only the first partner is used, for the checkbox labels and for the partner id that filters
     * jobs.
     */
    private List<Partner> partners;
    private OnAllDispatchersCheckedChangedListener allDispatchersCheckedChangedListener;
    private OnRecipientItemCheckedChangedListener recipientCheckedChangedListener;
    /**
     * Choices gathered across the steps; survives recreation through onSaveInstanceState.
     */
    private CreateThreadData data;
    private FlowState currentState;
    /**
     * States to return to on back; every forward transition pushes the state it is leaving.
     */
    private Stack<FlowState> backStack = new Stack<>();
    private boolean startFromPrompt;
    /**
     * True when onCreate rebuilt the state from a saved bundle rather than from the arguments.
     */
    private boolean wasRestored;

    public CreateThreadFragment() { }

    /**
     * jobId must not be null, because putLong unboxes it; pass -1 when the thread has no current
     * job.
     */
    public static CreateThreadFragment newInstance(Long jobId, boolean startFromPrompt) {
        CreateThreadFragment fragment = new CreateThreadFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_SELECTED_JOB, jobId);
        args.putBoolean(PARAM_START_FROM_PROMPT, startFromPrompt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the data, the stack and the current step lets a recreated fragment, for example
        // after rotation, reopen at the same step with the same back history.
        outState.putParcelable(KEY_CREATE_THREAD_DATA, data);
        outState.putSerializable(KEY_BACKSTACK, backStack);
        outState.putSerializable(KEY_CURRENT_STATE, currentState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so selectedJob stays null and
        // startFromPrompt stays false.
        if (getArguments() != null) {
            this.selectedJob = getArguments().getLong(PARAM_SELECTED_JOB, -1);
            this.startFromPrompt = getArguments().getBoolean(PARAM_START_FROM_PROMPT, false);
        }
        jobs = new ArrayList<>();
        // Each restored value falls back to the fresh-start default when it is missing from the
        // bundle.
        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelable(KEY_CREATE_THREAD_DATA);
            if (data == null) {
                data = new CreateThreadData();
            }
            backStack.clear();
            // The Stack is stored as a Serializable and copied into the existing field, so the
            // field keeps its own instance.
            Collection<FlowState> items = (Collection<FlowState>) savedInstanceState.getSerializable(KEY_BACKSTACK);
            if (items != null) {
                backStack.addAll(items);
            }
            currentState = (FlowState) savedInstanceState.getSerializable(KEY_CURRENT_STATE);
            if (currentState == null) {
                // This fallback relies on startFromPrompt having been read from the arguments
                // above.
                currentState = startFromPrompt ? FlowState.PROMPT_TO_CREATE : FlowState.START;
            }
            wasRestored = true;
        }
        else {
            data = new CreateThreadData();
            currentState = startFromPrompt ? FlowState.PROMPT_TO_CREATE : FlowState.START;
            wasRestored = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_message, container, false);
        // Binding must happen before any bound view is touched, including by moveToState below.
        ButterKnife.bind(this, view);

        // Only a real job id labels the button, e.g. id 42 is formatted into the string as "42";
        // null or -1 hides it.
        if (selectedJob != null && selectedJob != -1) {
            createThreadAboutJobCurrent.setText(getActivity().getString(R.string.create_thread_message_dispatcher_about_job,
                    String.valueOf(selectedJob)));
        }
        else {
            createThreadAboutJobCurrent.setVisibility(View.GONE);
        }
        // Starting with an empty list means a failed query leaves no partners, which
        // setupRecipients treats as having none.
        partners = new ArrayList<>();
        try {
            partners = Daos.get(Partner.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Views are new on every onCreateView, so the current step is applied again to show the
        // saved or initial screen.
        moveToState(currentState);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // descriptive ClassCastException.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onDonePressed does not call into an activity that has been detached.
        mListener = null;
    }

    /**
     * Records the step and then sets container visibility. Only START rebuilds the recipient list,
     * which also restores earlier selections when the user comes back to it. Only ENTER_SUBJECT
     * resets the subject and opens the keyboard.
     */
    public void moveToState(FlowState state) {
        currentState = state;
        switch (state) {
            case PROMPT_TO_CREATE: {
                promptContainer.setVisibility(View.VISIBLE);
                startOptions.setVisibility(View.GONE);
                aboutJobQuery.setVisibility(View.GONE);
                enterSubjectContainer.setVisibility(View.GONE);
                break;
            }
            case START: {
                setupRecipients();
                promptContainer.setVisibility(View.GONE);
                startOptions.setVisibility(View.VISIBLE);
                aboutJobQuery.setVisibility(View.GONE);
                enterSubjectContainer.setVisibility(View.GONE);
                break;
            }
            case QUERY_ABOUT_JOB: {
                promptContainer.setVisibility(View.GONE);
                startOptions.setVisibility(View.GONE);
                aboutJobQuery.setVisibility(View.VISIBLE);
                enterSubjectContainer.setVisibility(View.GONE);
                break;
            }
            case ENTER_SUBJECT: {
                promptContainer.setVisibility(View.GONE);
                startOptions.setVisibility(View.GONE);
                aboutJobQuery.setVisibility(View.GONE);
                enterSubjectContainer.setVisibility(View.VISIBLE);
                // The subject is rewritten every time this step is shown, so any earlier text is
                // replaced by the default.
                setDefaultSubjectText();
                showKeyboard(enterSubjectEditText);
                break;
            }
        }
    }

    /**
     * With no job, writes the generic default and selects it all on focus so the first keystroke
     * replaces it. With a job, formats the job id into the text and puts the cursor after the
     * trailing space.
     */
    private void setDefaultSubjectText() {
        if (data.threadDataAboutJob == null) {
            enterSubjectEditText.setText(getActivity().getString(R.string.create_thread_new_message_default_subject_no_job) + " ");
            //select the whole text on focus to make it easy to write over
            enterSubjectEditText.setSelectAllOnFocus(true);
        }
        else {
            enterSubjectEditText.setText(getActivity().getString(R.string.create_thread_new_message_default_subject_with_job, data.threadDataAboutJob) + " ");
            //move the cursor to the end of the string so the user can just start typing
            enterSubjectEditText.setSelectAllOnFocus(false);
            enterSubjectEditText.setSelection(enterSubjectEditText.getText().length());
        }
    }

    /**
     * Queries every contact except the current user, sorted with dispatchers first (descending on
     * the boolean column) and then by name ascending. A query failure leaves an empty list. It
     * then builds a new multi-choice adapter and wires both checkbox listeners to that same list.
     */
    private void setupRecipients() {
        List<MessagingContact> contacts;
        try {
            QueryBuilder<MessagingContact, Long> where = Daos.get(MessagingContact.class).queryBuilder();
            where.orderBy("dispatcher", false).orderBy("name", true);
            where.where().ne("id", new PrefsHelper(getActivity()).getUserId());
            contacts = Daos.get(MessagingContact.class).query(where.prepare());
        } catch (SQLException e) {
            contacts = new ArrayList<>();
        }
        recipientsAdapter = new SelectRecipientListAdapter(getActivity(), contacts);
        recipientsList.setAdapter(recipientsAdapter);
        recipientsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        recipientsList.setAreHeadersSticky(false);
        // Restores the recipients chosen on an earlier pass through this step.
        recipientsAdapter.setSelectedItems(data.messageRecipients);
        // When all-dispatchers was ticked, onRecipientsSelected stored the recipients without
        // dispatchers, so the dispatchers must be checked again here to show them as selected.
        if (toAllDispatchers.isChecked()) {
            for (MessagingContact c : contacts) {
                if (c.dispatcher) {
                    recipientsAdapter.setItemChecked(c.id, true);
                }
            }
        }
        if (selectedJob == null || selectedJob == -1) {
            toCustomerContainer.setVisibility(View.GONE);
        }
        else {
            toCustomerContainer.setVisibility(View.GONE);
        }
        // Partner options appear only when at least one partner exists, and both labels use the
        // first partner's name.
        if (partners.isEmpty()) {
            toPartnerDispatcherContainer.setVisibility(View.GONE);
            toPartnerCustomerContainer.setVisibility(View.GONE);
        }
        else {
            toPartnerDispatcher.setText(getString(R.string.messaging_partner_role_dispatcher, partners.get(0).name));
            toPartnerCustomer.setText(getString(R.string.messaging_partner_role_customer, partners.get(0).name));
            toPartnerDispatcherContainer.setVisibility(View.VISIBLE);
            toPartnerCustomerContainer.setVisibility(View.VISIBLE);
        }
        // Both listeners share one contact list. The item listener keeps the checkbox listener so
        // it can reattach it after changing the box in code.
        final List<MessagingContact> finalContacts = contacts;
        allDispatchersCheckedChangedListener = new OnAllDispatchersCheckedChangedListener(finalContacts);
        recipientCheckedChangedListener = new OnRecipientItemCheckedChangedListener(finalContacts, allDispatchersCheckedChangedListener);
        recipientsList.setOnItemClickListener(recipientCheckedChangedListener);
        toAllDispatchers.setOnCheckedChangeListener(allDispatchersCheckedChangedListener);

        // Hides the list's children from accessibility services and excludes them from autofill.
        recipientsList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        recipientsList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /**
     * True when any contact is checked or either partner box is ticked; all-dispatchers counts
     * only through the dispatchers it checked. Needs setupRecipients to have run so that
     * recipientsAdapter exists.
     */
    public boolean hasSelectedRecipients() {
        return !recipientsAdapter.getCheckedItems().isEmpty() || toPartnerCustomer.isChecked() || toPartnerDispatcher.isChecked();
    }

    @OnClick(R.id.create_message_to_dispatcher_cta)
    public void onPromptToCreateThreadClicked() {
        backStack.push(FlowState.PROMPT_TO_CREATE);
        moveToState(FlowState.START);
    }

    /**
     * Copies the checkbox flags into data. When all-dispatchers is ticked, dispatchers are dropped
     * from the explicit list because messageToDispatcher covers them. Example: dispatchers A and B
     * plus C checked with the box ticked gives messageRecipients [C] and messageToDispatcher true.
     */
    @OnClick(R.id.create_message_recipient_choices_input_button)
    public void onRecipientsSelected() {
        if (hasSelectedRecipients()) {
            data.messageToDispatcher = toAllDispatchers.isChecked();
            data.messageToPartnerCustomer = toPartnerCustomer.isChecked();
            data.messageToPartnerDispatcher = toPartnerDispatcher.isChecked();
            if (toAllDispatchers.isChecked()) {
                data.messageRecipients = recipientsAdapter.getCheckedItemsExcludingDispatchers();
            }
            else {
                data.messageRecipients = recipientsAdapter.getCheckedItems();
            }
            backStack.push(FlowState.START);
            // When data reports a partner, the first partner's id is recorded and the job list is
            // reloaded with that partner filter before the job question is shown.
            if (data.includesPartner()) {
                data.messageToPartnerId = partners.get(0).id;
                filterJobList();
                moveToState(FlowState.QUERY_ABOUT_JOB);
            }
            else {
                moveToState(FlowState.QUERY_ABOUT_JOB);
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.create_thread_error_must_select_recipients, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The thread is tied to the job this fragment was created with.
     */
    @OnClick(R.id.create_message_about_select_job_current_cta)
    public void onMessageAboutJobCurrentClicked() {
        backStack.push(FlowState.QUERY_ABOUT_JOB);
        data.threadDataAboutJob = selectedJob;
        moveToState(FlowState.ENTER_SUBJECT);

    }

    /**
     * Clearing the job makes setDefaultSubjectText use the generic subject.
     */
    @OnClick(R.id.create_message_about_select_job_none_cta)
    public void onMessageAboutJobNoneClicked() {
        backStack.push(FlowState.QUERY_ABOUT_JOB);
        data.threadDataAboutJob = null;
        moveToState(FlowState.ENTER_SUBJECT);
    }

    /**
     * The adapter's item id is stored as the job for the thread.
     */
    @OnItemClick(R.id.create_message_select_job_list)
    public void onJobSelected(int position) {
        long selectedId = adapter.getItemId(position);
        data.threadDataAboutJob = selectedId;
        backStack.push(FlowState.QUERY_ABOUT_JOB);
        moveToState(FlowState.ENTER_SUBJECT);
    }

    /**
     * The subject is sent exactly as typed, including any trailing space left by the default text.
     */
    @OnClick(R.id.create_message_done)
    public void onDonePressed() {
        backStack.push(FlowState.ENTER_SUBJECT);
        data.threadDataSubject = enterSubjectEditText.getText().toString();
        if (mListener != null) {
            mListener.onCreateThreadRequested(data);
        }
    }

    /**
     * Restarts loader 0 with the first partner's id when data includes a partner, and with no
     * bundle otherwise, which loads all eligible jobs. forceLoad is needed because JobListLoader
     * does not override onStartLoading, so it would not start a load by itself.
     */
    public void filterJobList() {
        if (data.includesPartner()) {
            // This local Bundle hides the data field inside the block and carries only the partner
            // id for the loader.
            Bundle data = new Bundle();
            data.putLong(JobListLoader.KEY_PARTNER_ID, partners.get(0).id);
            getActivity().getLoaderManager().restartLoader(0, data, this);
            getActivity().getLoaderManager().getLoader(0).forceLoad();
        }
        else {
            getActivity().getLoaderManager().restartLoader(0, null, this);
            getActivity().getLoaderManager().getLoader(0).forceLoad();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the finished choices from onDonePressed.
         */
        void onCreateThreadRequested(CreateThreadData data);
    }

    /**
     * Returns true if a state was moved, or false if no change was made
     *
     * @return True if a state was moved, or false if no change was made.
     */
    public boolean handleBackPress() {
        // An empty stack returns false so the caller can handle the back press itself.
        if (backStack.isEmpty()) {
            return false;
        }
        moveToState(backStack.pop());
        return true;
    }

    /**
     * Clearing focus before requesting it makes a real focus change, so select-all-on-focus takes
     * effect even if the field already had focus. The keyboard is then requested for it.
     */
    private void showKeyboard(EditText editText) {
        editText.clearFocus();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public Loader<List<Job>> onCreateLoader(int id, Bundle bundle) {
        // A null bundle gives a loader with no partner filter.
        return new JobListLoader(getActivity(), bundle);
    }

    /**
     * Each resume gives the job list a new adapter over the current jobs. It then makes sure
     * loader 0 exists and restarts it with the current partner filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.adapter = new SelectJobListAdapter(getActivity(), jobs);
        selectJobList.setAdapter(adapter);
        getActivity().getLoaderManager().initLoader(0, null, this);
        filterJobList();
    }

    @Override
    public void onLoadFinished(Loader<List<Job>> loader, List<Job> data) {
        this.jobs = data;
        if (data != null && data.size() > 0) {
            selectJobList.setVisibility(View.VISIBLE);
        }
        else {
            selectJobList.setVisibility(View.GONE);
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Job>> loader) { }

    /**
     * Loads jobs that are not declined and not prototypes, ordered by cell_point_date ascending,
     * and narrows them to one partner when partnerId is set. -1 means no partner filter.
     */
    public static class JobListLoader extends AsyncTaskLoader<List<Job>> {

        public static final String KEY_PARTNER_ID = "partner_id";
        public Long partnerId;

        public JobListLoader(Context context, Bundle data) {
            super(context);
            if (data != null) {
                // A bundle without the key also gives -1, the no-filter value.
                partnerId = data.getLong(KEY_PARTNER_ID, -1);
            }
            else {
                partnerId = Long.valueOf(-1);
            }
        }

        @Override
        public List<Job> loadInBackground() {
            List<Job> jobs;
            try {
                QueryBuilder<Job, Long> builder = Daos.get(Job.class).queryBuilder().orderBy("cell_point_date", true);
                // Adds the partner condition only for a real id, e.g. 7 keeps just the rows whose
                // partner_id is 7.
                if (partnerId != null && partnerId != -1) {
                    builder.where().ne("confirmation", "declined")
                            .and().ne("is_prototype", true)
                            .and().eq("partner_id", this.partnerId);
                }
                else {
                    builder.where().ne("confirmation", "declined")
                            .and().ne("is_prototype", true);
                }
                jobs = Daos.get(Job.class).query(builder.prepare());
            } catch (SQLException e) {
                // On a query failure it returns an empty list, which hides the job list in
                // onLoadFinished.
                e.printStackTrace();
                jobs = new ArrayList<>();
            }
            return jobs;
        }
    }

    /**
     * Ticking the box checks every dispatcher in the list, and unticking it unchecks every
     * dispatcher; other contacts keep their state.
     */
    private class OnAllDispatchersCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

        private final List<MessagingContact> finalContacts;

        public OnAllDispatchersCheckedChangedListener(List<MessagingContact> finalContacts) {
            this.finalContacts = finalContacts;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                for (MessagingContact c : finalContacts) {
                    if (c.dispatcher) {
                        recipientsAdapter.setItemChecked(c.id, true);
                    }
                }
            }
            else {
                for (MessagingContact c : finalContacts) {
                    if (c.dispatcher) {
                        recipientsAdapter.setItemChecked(c.id, false);
                    }
                }
            }
        }
    }

    /**
     * Toggles the clicked contact by row id and keeps the all-dispatchers box in step with the
     * dispatchers. The box is changed with its listener detached, so the change does not fire a
     * bulk check or uncheck.
     */
    private class OnRecipientItemCheckedChangedListener implements AdapterView.OnItemClickListener {

        private final List<MessagingContact> finalContacts;
        private final OnAllDispatchersCheckedChangedListener allDispatchersCheckedChangedListener;

        public OnRecipientItemCheckedChangedListener(List<MessagingContact> finalContacts, OnAllDispatchersCheckedChangedListener allDispatchersCheckedChangedListener) {
            this.finalContacts = finalContacts;
            this.allDispatchersCheckedChangedListener = allDispatchersCheckedChangedListener;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (recipientsAdapter.isItemChecked(l)) {
                recipientsAdapter.setItemChecked(l, false);
                for (MessagingContact c : finalContacts) {
                    if (c.id == l && c.dispatcher) {
                        // Without detaching, unticking the box here would uncheck every other
                        // dispatcher as well.
                        toAllDispatchers.setOnCheckedChangeListener(null);
                        toAllDispatchers.setChecked(false);
                        toAllDispatchers.setOnCheckedChangeListener(allDispatchersCheckedChangedListener);
                    }
                }
                return;
            }
            recipientsAdapter.setItemChecked(l, true);
            // Example: with dispatchers D1 and D2 and only D1 checked, clicking D2 finds no
            // unchecked dispatcher, so the box is ticked; if D2 stays unchecked, the early return
            // leaves the box as it is.
            for (MessagingContact c : finalContacts) {
                if (c.dispatcher) {
                    if (!recipientsAdapter.isItemChecked(c.id)) {
                        return;
                    }
                }
            }
            toAllDispatchers.setOnCheckedChangeListener(null);
            toAllDispatchers.setChecked(true);
            toAllDispatchers.setOnCheckedChangeListener(allDispatchersCheckedChangedListener);
        }
    }
}
