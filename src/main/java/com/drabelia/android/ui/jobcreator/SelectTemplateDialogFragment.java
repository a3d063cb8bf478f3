/*
 * Shows a dialog listing job templates of one kind (job, quote or incident) from the database,
 * narrowed by a search box, and reports the chosen template to its host. getInstance packs the
 * template type and an optional planned start into the arguments, which every later step reads
 * back. onResume runs the first query and builds the adapter and item-click handler. Each edit of
 * the search text reruns the query and swaps the new cursor into that adapter, and onPause closes
 * whichever cursor is current. A tap loads the Job and hands its id, job type and planned start to
 * the host activity, or failing that the parent fragment, then dismisses.
 */
package com.drabelia.android.ui.jobcreator;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.adapter.TemplateListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Date;

public class SelectTemplateDialogFragment extends VworkDialogFragment {

  /**
   * Bundle keys. PLANNED_START_AT is written only when a date is given, so its absence means there
   * is no planned start.
   */
  private static final String TEMPLATE_TYPE = "SelectTemplateFragment.TEMPLATE_TYPE";
  private static final String PLANNED_START_AT = "SelectTemplateFragment.PLANNED_START_AT";

  @BindView(R.id.select_template_list) ListView list;
  @BindView(R.id.template_search_dialog) TextView filterTextView;

  @BindView(R.id.select_template_empty_view) ViewGroup empty;
  @BindView(R.id.select_template_empty_view_progress) ProgressBar progress;
  @BindView(R.id.select_template_empty_view_text) TextView text;

  private TemplateSelectionListener listener;

  /**
   * Cursor currently shown by the adapter. It is replaced on every requery and closed in onPause.
   */
  private Cursor templatesCursor;

  /**
   * The date is stored as epoch milliseconds. A null date leaves the key out, and selectJob turns
   * that absence back into null.
   */
  public static SelectTemplateDialogFragment getInstance(int type, Date plannedStartAt) {
    SelectTemplateDialogFragment stdf = new SelectTemplateDialogFragment();
    Bundle args = new Bundle();
    args.putInt(TEMPLATE_TYPE, type);
    if (plannedStartAt != null) args.putLong(PLANNED_START_AT, plannedStartAt.getTime());
    stdf.setArguments(args);
    return stdf;
  }

  public void setListener(TemplateSelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Any type value other than 1 or 2 falls through to the job title.
    Dialog d = super.onCreateDialog(savedInstanceState);
    // Template types: 0 = job, 1 = quote, 2 = incident
    if (getArguments().getInt(TEMPLATE_TYPE) == 2) {
      d.setTitle(getString(R.string.title_select_template_type_incident));
    } else if (getArguments().getInt(TEMPLATE_TYPE) == 1) {
      d.setTitle(getString(R.string.title_select_template_type_quote));
    } else {
      d.setTitle(getString(R.string.title_select_template_type_job));
    }
    return d;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_select_template, container, false);
    ButterKnife.bind(this, v);

    // The watcher acts only once the list has an adapter, which onResume sets, so typing before
    // then changes nothing.
    filterTextView.addTextChangedListener(new RefilterTextWatcher(list));
    // The empty view starts with its spinner shown, and onResume hides it once the first query has
    // returned.
    list.setEmptyView(empty);
    progress.setVisibility(View.VISIBLE);

    return v;
  }


  @OnClick(R.id.select_template_cancel)
  public void cancelClicked() {
    dismiss();
  }

  public class RefilterTextWatcher implements TextWatcher {

    private final ListView target;

    public RefilterTextWatcher(ListView target) {
      this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

      // The search box can fire before onResume has attached an adapter, so a missing adapter is
      // ignored.
      if (target != null && target.getAdapter() != null) {
        TemplateListAdapter tempAdapter = (TemplateListAdapter) target.getAdapter();

        if (tempAdapter != null) {
          tempAdapter.setFilterText(s);
          try {
            // An empty string gives the unfiltered query. On an SQL error the trace is printed and
            // the list keeps its previous cursor.
            templatesCursor = queryTemplates(String.valueOf(s), getArguments().getInt(TEMPLATE_TYPE));
            tempAdapter.changeCursor(templatesCursor);
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  @OnClick(R.id.reset_template_search)
  public void resetSearchClicked() {
    filterTextView.setText("");
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // Text left in the search box, for example after a pause and resume, is applied again so the
      // rebuilt list matches what the box shows.
      if (filterTextView != null && !filterTextView.getText().toString().equals("")) {
        templatesCursor = queryTemplates(filterTextView.getText().toString(), getArguments().getInt(TEMPLATE_TYPE));
      } else {
        templatesCursor = queryTemplates("", getArguments().getInt(TEMPLATE_TYPE));
      }



      // A new adapter is built on each resume because onPause closed the cursor the previous one
      // held.
      TemplateListAdapter adapter = new TemplateListAdapter(getActivity(), templatesCursor, null);
      list.setAdapter(adapter);
      if (filterTextView != null) adapter.setFilterText(filterTextView.getText());
      progress.setVisibility(View.GONE);

      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          try {
            // The row id handed over by the list is looked up as the Job's primary key. If the
            // lookup fails, the dialog is dismissed without reporting anything.
            Job job = Daos.get(Job.class).queryForId(id);
            selectJob(job);
          } catch (SQLException e) {
            e.printStackTrace();
            getDialog().dismiss();
          }
        }
      });
    } catch (SQLException e) {
      // dismissAllowingStateLoss does not throw if the host's instance state has already been
      // saved.
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The check stops an already closed cursor from being closed again.
    if (templatesCursor != null && !templatesCursor.isClosed()) {
      templatesCursor.close();
    }

  }

  /**
   * Rebuilds the planned start from its stored milliseconds and reports to the activity in
   * preference to the parent fragment. If neither implements the listener, nothing is reported,
   * but the dialog still closes.
   */
  public void selectJob(Job job) {

    Date plannedStartAt = null;
    if (getArguments().containsKey(PLANNED_START_AT)) {
      plannedStartAt = new Date(getArguments().getLong(PLANNED_START_AT));
    }

    if (getActivity() instanceof TemplateSelectionListener) {
      ((TemplateSelectionListener) getActivity()).onTemplateSelected(job.getId(), job.getJobType(), plannedStartAt);
    }
    else if (getParentFragment() instanceof TemplateSelectionListener) {
      ((TemplateSelectionListener) getParentFragment()).onTemplateSelected(job.getId(), job.getJobType(), plannedStartAt);
    }
    dismiss();
  }

  /**
   * Matches rows whose is_prototype is true, plus a flag pair chosen by type. For example, type 1
   * needs is_quote true and is_incident false, and type 2 the reverse. Results are distinct and
   * ordered by name, and the raw SQLite cursor is returned for the caller to own and close.
   */
  public Cursor queryTemplates(String incidentFilter, int templateType) throws SQLException {
    final JobDao dao = (JobDao) Daos.get(Job.class);
    QueryBuilder<Job, Long> qb = dao.queryBuilder();
    Where<Job, Long> w = qb.where();
    // A non-empty filter adds a LIKE on template_name, with % on both sides so the term can appear
    // anywhere in the name. For example, pump matches Water pump check.
    if (incidentFilter != null && incidentFilter.length() > 0) {

      String[] split = TextUtils.split(incidentFilter, " ");
      String query = "";
      for (String item : split) {
        query = "%" + item + "%";
      }

      if (templateType == 1) {
        w.and(
                w.like("template_name", query),
                w.eq("is_prototype", true),
                w.eq("is_quote", true),
                w.eq("is_incident", false)
        );
      } else if (templateType == 2) {
        w.and(
                w.like("template_name", query),
                w.eq("is_prototype", true),
                w.eq("is_quote", false),
                w.eq("is_incident", true)
        );
      } else if (templateType == 0) {
        w.and(
                w.like("template_name", query),
                w.eq("is_prototype", true),
                w.eq("is_quote", false),
                w.eq("is_incident", false)

        );
      }
    } else {
      if (templateType == 1) {
        w.and(
                w.eq("is_prototype", true),
                w.eq("is_quote", true),
                w.eq("is_incident", false)

        );
      } else if (templateType == 2) {
        w.and(
                w.eq("is_prototype", true),
                w.eq("is_quote", false),
                w.eq("is_incident", true)

        );
      } else if (templateType == 0) {
        w.and(
                w.eq("is_prototype", true),
                w.eq("is_quote", false),
                w.eq("is_incident", false)

        );
      }
    }
    // COLLATE NOCASE ignores case when sorting, so apple comes before Banana.
    qb.orderByRaw("template_name COLLATE NOCASE");
    qb.distinct();

    VWLog.i("TemplateChooser", qb.prepare().toString());

    // The raw results are cast to ORMLite's Android type to reach the underlying Cursor, which
    // stays open for the adapter to use.
    AndroidDatabaseResults results = (AndroidDatabaseResults) dao.iterator(qb.prepare()).getRawResults();
    return results.getRawCursor();
  }

  /**
   * Receives the chosen template's job id and job type, with the planned start or null.
   */
  public interface TemplateSelectionListener {
    void onTemplateSelected(long jobId, int jobType, Date plannedStartAt);
  }


}
