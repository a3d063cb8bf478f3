/*
 * Shows a hazard status message for the host activity's job and lets the user report an incident
 * by picking a template. loadAndDisplayData reads the job from the activity, which must implement
 * TabbedJobParent, and sets the text and the button's enabled state from HazardState.calculate. It
 * runs once the views are bound and again after each data reload or accept/decline result. Tapping
 * the button opens the template picker, and the chosen template comes back through
 * onTemplateSelected, which starts job creation with this fragment's job id as an extra argument.
 */
package com.drabelia.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.R;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.SelectTemplateDialogFragment;
import com.drabelia.android.ui.jobdetail.TabbedJobChild;
import com.drabelia.android.ui.jobdetail.TabbedJobParent;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.HazardState;
import com.drabelia.android.util.PrefsHelper;

import java.util.Date;

public class HazardsDisabledFragment extends BaseFragment implements TabbedJobChild, SelectTemplateDialogFragment.TemplateSelectionListener {

    /**
     * The job id stored here is read back by onTemplateSelected.
     */
    public static HazardsDisabledFragment newInstance(long jobId) {
        final Bundle arguments = new Bundle();
        Arguments.putJobIds(arguments, jobId);

        HazardsDisabledFragment fragment = new HazardsDisabledFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Fragment-manager tag for the incident template dialog.
     */
    private static final String TAG_SELECT_INCIDENT_TEMPLATE = "HazardsFragment.SelectIncidentTemplate";

    @BindView(R.id.hs_status) TextView hazardStatus;
    @BindView(R.id.hs_button_report_incident) Button reportIncidentButton;

    private PrefsHelper prefsHelper;

    @Override
    public void onDataReloaded() {
        loadAndDisplayData();
    }

    @Override
    public void onAcceptDeclineResult(boolean confirm, Exception e, Long runtimeCost) {
        loadAndDisplayData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hazards_disabled, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        loadAndDisplayData();
    }

    /**
     * The cast throws ClassCastException when the host is not a TabbedJobParent, and the views
     * must already be bound; with no activity or no job, the views are left as they are.
     */
    public void loadAndDisplayData() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Job job = ((TabbedJobParent)activity).getJob();
            if (job != null) {
                HazardState state = HazardState.calculate(getContext(), job);
                hazardStatus.setText(state.statusMessage);
                reportIncidentButton.setEnabled(state.canReportIncidents);
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefsHelper = new PrefsHelper(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabDeselected() {
    }

    @Override
    public void onTemplateSelected(long templateId, int jobType, Date scheduledStartAt) {
        // Launched from the host activity, with the job id taken from this fragment's arguments.
        getActivity().startActivity(
                CreateJobActivity.getLaunchIntent(
                        getActivity(),
                        jobType,
                        templateId,
                        scheduledStartAt,
                        Arguments.getJobId(getArguments())));
    }

    @OnClick(R.id.hs_button_report_incident)
    public void onReportIncidentClicked() {
        // Passes 2 and the current time to the template dialog; the result arrives in
        // onTemplateSelected.
        SelectTemplateDialogFragment.getInstance(2, new Date())
            .show(getChildFragmentManager(), TAG_SELECT_INCIDENT_TEMPLATE);
    }
}
