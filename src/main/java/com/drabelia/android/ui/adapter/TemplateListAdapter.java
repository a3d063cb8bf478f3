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
 * Job template rows for SelectTemplateDialogFragment. The cursor is a raw cursor over the jobs table
 * (prototypes only) and must supply _id, template_name and customer_name. The row id is the
 * template's _id.
 */
public class TemplateListAdapter extends CursorAdapter
{
	private final Long selectedTemplateId;
	private final LayoutInflater inflater;
	private String[] filterText;

	public TemplateListAdapter(Context context, Cursor c, Long selectedTemplateId)
	{
		// false turns off automatic requery; the dialog swaps cursors itself.
		super(context, c, false);
		this.inflater = LayoutInflater.from(context);
		this.selectedTemplateId = selectedTemplateId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		TemplateItemLayoutBinding binding = TemplateItemLayoutBinding.inflate(inflater, parent, false);
		binding.getRoot().setTag(binding);
		return binding.getRoot();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TemplateItemLayoutBinding binding = (TemplateItemLayoutBinding) view.getTag();

		binding.templateItemTemplateName.setText(Html.fromHtml(FilterHighlight.highlight(FilterHighlight.getString(cursor, "template_name"), filterText)));

		// A template with a preset customer names it on the second line.
		String customer = FilterHighlight.getString(cursor, "customer_name");
		if (TextUtils.isEmpty(customer)) {
			binding.templateItemTemplateDescription.setVisibility(View.GONE);
		} else {
			binding.templateItemTemplateDescription.setVisibility(View.VISIBLE);
			binding.templateItemTemplateDescription.setText(customer);
		}

		// The selected template shows as activated; set in both cases because rows are recycled.
		long templateId = cursor.getLong(cursor.getColumnIndex("_id"));
		binding.getRoot().setActivated(selectedTemplateId != null && selectedTemplateId.equals(templateId));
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
