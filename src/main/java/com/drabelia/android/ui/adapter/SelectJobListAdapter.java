/*
 * Shows jobs as rows with a progress pie, customer, start time, duration, address and a
 * job-or-quote tag, grouped under sticky day headers. A row's header id is the start-of-day time
 * derived from its cell_point_date, so rows with the same id share a header whose relative-day and
 * date text getHeaderView draws. The user's permissions are loaded in the constructor and loaded
 * again on every notifyDataSetChanged, including the call setData makes, so a refresh picks up
 * changed preferences. Rows are inflated once and reused through a ViewHolder stored as the view
 * tag.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.component.JobPieChart;
import com.drabelia.android.util.ApiAdapter;
import com.drabelia.android.util.ApiAdapterFactory;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.TimeFunctions;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SelectJobListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Permission names for the current user; getView checks it for "confirm_job", and it is
     * reloaded on each notifyDataSetChanged.
     */
    private HashSet<String> permissions = null;
    private List<Job> items;
    private ApiAdapter api;
    private boolean want24Hour;
    private LayoutInflater inflater;
    private Context context;
    private PrefsHelper prefs;
    private final int eightDp;
    
    /**
     * Looks up each child view once at inflation so rebinding a reused row needs no further
     * findViewById calls.
     */
    public class ViewHolder {
        public JobPieChart progress;
        public TextView customerNameLabel;
        public TextView jobAddressLabel;
        public TextView startTimeLabel;
        public TextView plannedDurationLabel;
        public FrameLayout jobRowFrame;
        public TextView templateName;
        public TextView jobType;
        
        public ViewHolder(View convertView) {
            progress = (JobPieChart) convertView.findViewById(R.id.select_job_progress_pie);
            customerNameLabel = (TextView) convertView.findViewById( R.id.select_job_customer_name );
            jobAddressLabel = (TextView) convertView.findViewById(R.id.select_job_first_address);
            startTimeLabel = (TextView) convertView.findViewById(R.id.select_job_start_time);
            plannedDurationLabel = (TextView) convertView.findViewById(R.id.select_job_job_duration);
            jobRowFrame = (FrameLayout) convertView.findViewById(R.id.select_job_frame);
            
            templateName = (TextView) convertView.findViewById(R.id.select_job_template_name);
            jobType = (TextView) convertView.findViewById(R.id.select_job_job_type);
        }
    }
    
    /**
     * Creates a new SelectJobListAdapter
     * 
     * @param context    The context to create the view in
     * @param items    The data for the adapter to use
     */
    public SelectJobListAdapter( Context context, List<Job> items ) {
        this.items = items;
        this.context = context;
        api = ApiAdapterFactory.getApiAdapter();
        want24Hour = android.text.format.DateFormat.is24HourFormat( context );
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        prefs = new PrefsHelper(context);
        permissions = prefs.getUserPermissions();
        
        eightDp = (int) (8 * context.getResources().getDisplayMetrics().density);
    }
    
    public void setData( List<Job> items ) {
        this.items = items;
        // Goes through the override below, so permissions are reloaded before rows rebind.
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Job getItem(int position) {
        return items.get( position );
    }

    @Override
    public long getItemId(int position) {
        return items.get( position )._id;
    }
    
    @Override
    public void notifyDataSetChanged(){
        if(prefs == null)
            prefs = new PrefsHelper(context);
        // Reloading here makes a permission change show on the next refresh without building a new
        // adapter.
        permissions = prefs.getUserPermissions();
        want24Hour = android.text.format.DateFormat.is24HourFormat( context );
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Job job = items.get(position);
        
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.select_job_item , parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        
        // bind data to the row views
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        
        viewHolder.progress.setStepsTotal(job.getStepCount());
        viewHolder.progress.setStepsCompleted(job.getCompletedStepCount());
        viewHolder.progress.setSeen(job.opened);
        
        // Without the confirm_job permission every job draws as confirmed; with it, only a
        // confirmation equal to "accepted" does, and null or any other value draws unconfirmed.
        if(permissions.contains("confirm_job")){
            if("accepted".equals(job.confirmation)){
                viewHolder.progress.setConfirmed(true);
            } else {
                viewHolder.progress.setConfirmed(false);
            }
        } else {
            viewHolder.progress.setConfirmed(true);
        }
        
        // Requests a redraw of the pie once all its values are set.
        viewHolder.progress.invalidate();
        
        viewHolder.customerNameLabel.setText(job.getCustomerString());
        Date start = job.getDisplayStartTime();
        // Shows the start as time then medium date, both in the device's format, joined by a comma
        // and a space.
        viewHolder.startTimeLabel.setText((DateFormat.getTimeFormat(context)).format(start)
        						   + ", "
        						   + (DateFormat.getMediumDateFormat(context)).format(start));
        
        viewHolder.plannedDurationLabel.setText(TimeFunctions.formatDurationWithUnit(job.getDisplayDuration()));
        
        String firstAddress = job.getFirstAddress();
        // Null, empty and the literal text "null" in any case all hide the address line instead of
        // showing a blank or the word null.
        if (firstAddress != null && !"".equalsIgnoreCase(firstAddress) && !"null".equalsIgnoreCase(firstAddress)) {
            viewHolder.jobAddressLabel.setVisibility(TextView.VISIBLE);
            viewHolder.jobAddressLabel.setText(firstAddress);
        } else {
        	viewHolder.jobAddressLabel.setVisibility(TextView.GONE);
        }
        
        // Set job template name and type text
        TextView job_template_name = viewHolder.templateName;
        TextView job_type = viewHolder.jobType;
        
        // With display_id 42 and template name Service the label reads "# 42 • Service"; without a
        // template name it is just "# 42".
        if (TextUtils.isEmpty(job.template_name)) {
        	job_template_name.setText(String.format("# %s", job.display_id));
        } else {
        	job_template_name.setText(String.format("# %s \u2022 %s", job.display_id, job.template_name));
        }
        
        // Both branches set background and label, so a reused row never keeps the other kind's
        // tag.
        if (job.is_quote) {
        	job_type.setBackgroundResource(R.drawable.round_rect_quote_tag);
        	job_type.setText(R.string.job_type_quote);
        } else {
        	job_type.setBackgroundResource(R.drawable.round_rect_job_tag);
        	job_type.setText(R.string.job_type_job);
        }
        
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View header, ViewGroup parent) {
        // Headers are reused like rows; only the two text views are rebound.
        if ( header == null ) { header = inflater.inflate( R.layout.job_list_section_header, parent, false ); }
        
        Job j = getItem( position );
        TextView dowView = (TextView) header.findViewById( R.id.job_row_header_dow );
        TextView dateView = (TextView) header.findViewById( R.id.job_row_header_date );

        String text = TimeFunctions.formatJobListRelativeDay( j.cell_point_date );
        // A null relative-day text hides that line, leaving only the date.
        if ( text == null ) {
            dowView.setVisibility( View.GONE );
        } else {
            dowView.setVisibility( View.VISIBLE );
            dowView.setText( text );
        }
        
        dateView.setText( TimeFunctions.formatJobListDate( j.cell_point_date ) );
        
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the millisecond time of startOfDay for the job's cell_point_date, so jobs that
        // map to the same start share one header.
        return TimeFunctions.startOfDay( items.get(position).cell_point_date ).getTime();
    }
    
}
