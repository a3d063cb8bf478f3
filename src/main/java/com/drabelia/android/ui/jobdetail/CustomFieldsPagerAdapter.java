/*
 * Pages through a job's custom fields, one per page, for a ViewPager. The constructor builds the
 * conditional-logic cache for the job and keeps only fields that are not hidden, are conditionally
 * visible and are not section headers; this list is fixed for the life of the adapter. Each page
 * shows the field label, its display value and a position-of-count indicator. Image fields also
 * show a thumbnail or a camera placeholder, and every page shares one click listener.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Job;
import com.drabelia.android.util.ConditionalLogicValidator;
import com.drabelia.android.util.CustomFieldFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomFieldsPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<CustomField> customFields = new ArrayList<>();
    private Context context;
    private CustomFieldFileManager fileManager;
    private View.OnClickListener onItemClickedListener;

    public CustomFieldsPagerAdapter(Job job, Context context, View.OnClickListener onItemClickedListener) {
        // Build conditional logic cache
        ConditionalLogicValidator.buildCache(job);
        
        // Filter out hidden, conditionally hidden, and section_header fields
        for (CustomField cf : job.getCustom_fields()){
            // The section-header test ignores case, so "Section_Header" is also left out.
            if (!cf.hidden && ConditionalLogicValidator.isConditionallyVisible(cf) &&
                !"section_header".equalsIgnoreCase(cf.getType())){
                customFields.add(cf);
            }
        }
        this.context = context;
        this.fileManager = new CustomFieldFileManager();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onItemClickedListener = onItemClickedListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged instead of keeping the pages it has.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.single_custom_field_layout, container, false);
        CustomField currentCustomField = customFields.get(position);

        // Reference all the views
        TextView customFieldFirstTitleTextView = itemView.findViewById(R.id.job_details_first_cf_title);
        TextView customFieldFirstContentTextView = itemView.findViewById(R.id.job_details_first_cf_content);
        TextView customFieldFirstContentMoreTextView = itemView.findViewById(R.id.job_details_first_cf_more_indicator);
        ImageView imageView = itemView.findViewById(R.id.job_details_cf_image);
        // With a null listener the page is not clickable.
        itemView.setClickable(null != onItemClickedListener);
        itemView.setOnClickListener(onItemClickedListener);

        // Set the values
        customFieldFirstTitleTextView.setText(currentCustomField.label);
        customFieldFirstContentTextView.setText(currentCustomField.getDisplayValue(context));
        // The indicator is one-based: page index 2 of 5 fields is passed as 3 and 5.
        customFieldFirstContentMoreTextView.setText(context.getString(R.string.field_pager_progress, position + 1, customFields.size()));
        // If it is an image type, we want to set the image thumbnail
        if ("image".equals(currentCustomField.getType())){
            imageView.setVisibility(View.VISIBLE);
            File thumbnail = fileManager.getThumbnailIfExists(currentCustomField);
            // When no thumbnail is stored, the camera placeholder is shown on a divider-grey
            // background.
            if (thumbnail == null){
                imageView.setImageResource(R.drawable.camera_dark);
                imageView.setBackgroundColor(context.getResources().getColor(R.color.grey_divider_line));
            }else {
                // The authority must match the app's declared FileProvider, or getUriForFile
                // throws.
                Uri fileUri = FileProvider.getUriForFile(itemView.getContext(), "com.drabelia.android.provider", thumbnail);
                imageView.setImageURI(fileUri);
            }
        }else {
            imageView.setVisibility(View.GONE);
        }


        // The page is added as the container's first child and returned as the key that
        // isViewFromObject compares.
        container.addView(itemView, 0);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key, so a match is by identity.
        return view == object;
    }

    @Override
    public int getCount() {
        return customFields.size();
    }
}
