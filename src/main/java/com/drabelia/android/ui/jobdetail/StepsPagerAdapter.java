/*
 * Feeds a ViewPager with one page per job step, each showing the step's name, address, position
 * and completion state. The constructor prepares a tick tinted in the primary colour for completed
 * steps and a plain tick for the next step, and setItems copies the steps into a private list. On
 * each page the complete button is active only for the job's first uncompleted step and is wired
 * to listener, while a tap anywhere on the page goes to itemClickedListener. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page when notifyDataSetChanged
 * is called.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.drabelia.android.R;
import com.drabelia.android.model.Step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StepsPagerAdapter extends PagerAdapter {
    private static final String TAG = "vwork.StepsPagerAdapter";
    private List<Step> steps;
    private Context context;
    private Drawable untinted;
    private Drawable tinted;
    private android.view.View.OnClickListener itemClickedListener;
    private android.view.View.OnClickListener listener;
    private LayoutInflater inflater;

    public StepsPagerAdapter(Collection<Step> steps, Context context, android.view.View.OnClickListener listener, android.view.View.OnClickListener itemClickedListener) {
        setItems(steps);
        this.listener = listener;
        this.itemClickedListener = itemClickedListener;
        this.context = context;
        // The tinted copy is wrapped and mutated so its tint stays off other drawables that share
        // the same resource state; untinted is loaded separately and keeps the icon's own colour.
        tinted = ContextCompat.getDrawable(context, R.drawable.ic_done_black_24dp);
        tinted = DrawableCompat.wrap(tinted);
        DrawableCompat.setTint(tinted.mutate(), ContextCompat.getColor(this.context, R.color.colorPrimary));
        untinted = ContextCompat.getDrawable(this.context, R.drawable.ic_done_black_24dp);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setItems(Collection<Step> steps) {
        // Copies into a new list so later changes to the caller's collection do not affect paging;
        // this method does not notify the pager itself.
        this.steps = new ArrayList<>();
        this.steps.addAll(steps);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.single_step_layout, container, false);
        final Step step = steps.get(position);
        TextView name = view.findViewById(R.id.job_details_next_step_name);
        TextView address = view.findViewById(R.id.job_details_next_step_address);
        TextView progress = view.findViewById(R.id.job_details_step_progress_text);
        TextView completed = view.findViewById(R.id.job_details_next_step_completed_at);
        ImageView completeButton = view.findViewById(R.id.job_details_complete_step_button);

        name.setText(step.name);
        address.setText(step.formatted_address);
        // step.order is zero-based, so the first of three steps is shown with 1 and 3.
        progress.setText(context.getString(R.string.step_pager_progress, step.order + 1, steps.size()));

        // Without an item listener, the page is left not clickable.
        view.setClickable(this.itemClickedListener != null);
        view.setOnClickListener(this.itemClickedListener);

        if (step.isCompleted()) {
            completeButton.setEnabled(false);
            completeButton.setClickable(false);
            completeButton.setOnClickListener(null);
            completeButton.setImageDrawable(tinted);
            completeButton.setVisibility(View.VISIBLE);
            // completed_at is read only for completed steps and is shown as a time span relative
            // to now.
            completed.setText(context.getString(R.string.job_completed_at_prefix, DateUtils.getRelativeTimeSpanString(context, step.completed_at.getTime(), true)));
        } else {
            // This is an identity comparison, so only the exact Step object the job reports as its
            // first uncompleted step gets an active button; an equal but separate instance would
            // not match.
            if (step.job.getFirstUncompletedStep() == step) {
                completeButton.setClickable(true);
                completeButton.setEnabled(true);
                completeButton.setOnClickListener(this.listener);
                completeButton.setImageDrawable(untinted);
                completeButton.setVisibility(View.VISIBLE);
                completed.setText(R.string.next_step_tap_to_complete);
            } else {
                completeButton.setEnabled(false);
                completeButton.setClickable(false);
                completeButton.setOnClickListener(null);
                // INVISIBLE rather than GONE keeps the button's space, so the layout stays the
                // same size as on other pages.
                completeButton.setVisibility(View.INVISIBLE);
                completed.setText(R.string.next_step_cant_complete);
            }
        }
        // The view itself is returned as the page key, which isViewFromObject and destroyItem rely
        // on.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager drop and re-create every page on notifyDataSetChanged, so changes in
        // completion state are redrawn.
        return POSITION_NONE;
    }


}
