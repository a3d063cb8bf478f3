package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.drabelia.android.databinding.TemplateItemLayoutBinding;


/**
 * Hazard template rows for SelectHazardTemplateDialogFragment. The cursor is a raw cursor over the
 * hazards table (prototypes only) and must supply _id and description. A hazard is named by its
 * description, so that is the row's title. The row id is the hazard's _id.
 */
public class HazardTemplateListAdapter extends CursorAdapter
{
	private final Long selectedHazardId;
	private final LayoutInflater inflater;
	private String[] filterText;

	public HazardTemplateListAdapter(Context context, Cursor c, Long selectedHazardId)
	{
		// false turns off automatic requery; the dialog swaps cursors itself.
		super(context, c, false);
		this.inflater = LayoutInflater.from(context);
		this.selectedHazardId = selectedHazardId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		TemplateItemLayoutBinding binding = TemplateItemLayoutBinding.inflate(inflater, parent, false);
		// Hazard templates have a single line of text.
		binding.templateItemTemplateDescription.setVisibility(View.GONE);
		binding.getRoot().setTag(binding);
		return binding.getRoot();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TemplateItemLayoutBinding binding = (TemplateItemLayoutBinding) view.getTag();

		int descriptionIndex = cursor.getColumnIndex("description");
		String description = descriptionIndex < 0 ? null : cursor.getString(descriptionIndex);
		binding.templateItemTemplateName.setText(Html.fromHtml(FilterHighlight.highlight(description, filterText)));

		long hazardId = cursor.getLong(cursor.getColumnIndex("_id"));
		binding.getRoot().setActivated(selectedHazardId != null && selectedHazardId.equals(hazardId));
	}

	/**
	 * Passes in some text to highlight in the list
	 * @param filterText the search text; its space-separated words are highlighted
	 */
	public void setFilterText(CharSequence filterText)
	{
		this.filterText = FilterHighlight.terms(filterText);
	}
}
