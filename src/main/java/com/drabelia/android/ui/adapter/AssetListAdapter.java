package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.drabelia.android.databinding.AssetDetailsListItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Asset rows for SelectAssetDialogFragment. The cursor is a raw cursor over the asset table and
 * must supply the columns _id, name, third_party_id and address. The row id is the asset's _id.
 */
public class AssetListAdapter extends CursorAdapter
{
	private final Long selectedAssetId;
	private final LayoutInflater inflater;
	private String[] filterText;

	public AssetListAdapter(Context context, Cursor c, Long selectedAssetId)
	{
		// false turns off automatic requery; the dialog swaps cursors itself.
		super(context, c, false);
		this.inflater = LayoutInflater.from(context);
		this.selectedAssetId = selectedAssetId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		AssetDetailsListItemBinding binding = AssetDetailsListItemBinding.inflate(inflater, parent, false);
		binding.getRoot().setTag(binding);
		return binding.getRoot();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		AssetDetailsListItemBinding binding = (AssetDetailsListItemBinding) view.getTag();

		final String name = FilterHighlight.getString(cursor, "name");
		final long assetId = cursor.getLong(cursor.getColumnIndex("_id"));

		binding.assetListItemName.setText(Html.fromHtml(FilterHighlight.highlight(name, filterText)));

		// The second line holds the asset's own reference and where it is, whichever are present.
		List<String> details = new ArrayList<String>();
		String thirdPartyId = FilterHighlight.getString(cursor, "third_party_id");
		if (!TextUtils.isEmpty(thirdPartyId)) {
			details.add(thirdPartyId);
		}
		String address = FilterHighlight.getString(cursor, "address");
		if (!TextUtils.isEmpty(address)) {
			details.add(address);
		}
		if (details.isEmpty()) {
			binding.assetListAssetDescription.setVisibility(View.GONE);
		} else {
			binding.assetListAssetDescription.setVisibility(View.VISIBLE);
			binding.assetListAssetDescription.setText(Html.fromHtml(FilterHighlight.highlight(TextUtils.join(" \u2022 ", details), filterText)));
		}

		// Set in both branches, because rows are recycled.
		if (selectedAssetId != null && selectedAssetId.equals(assetId)) {
			binding.assetListItemCurrentlySelected.setVisibility(View.VISIBLE);
		} else {
			binding.assetListItemCurrentlySelected.setVisibility(View.GONE);
		}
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
