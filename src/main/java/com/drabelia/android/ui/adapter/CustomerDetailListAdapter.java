/*
 * Renders GroupedListItem rows of customer details. It shows a section header only on the first
 * row of each group, and turns phone, mobile, address and email rows into tap targets that launch
 * dialer, SMS, maps or email intents. getView binds through a CustomerViewHolder kept as the row's
 * tag. It then calls addClickEvent on the row container and, when the device has telephony,
 * addSecondaryClickEvent on the side button. Telephony support is read once in the constructor.
 * When no app can handle an intent, a toast reports it instead of the activity launch failing.
 */
package com.drabelia.android.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.drabelia.android.R;
import com.drabelia.android.ui.GroupedListItem;
import com.drabelia.android.util.VWLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomerDetailListAdapter extends ArrayAdapter<GroupedListItem> 
{
	private static final String TAG = VWLog.getTag(CustomerDetailListAdapter.class);

	private final Activity context;

	/**
	 * Fixed at construction; decides whether the SMS button is wired and can become visible.
	 */
	private final boolean hasTelephony;

	public CustomerDetailListAdapter(Activity context, List<GroupedListItem> items) 
	{
		super(context, R.layout.customer_details_list_item, items);
		this.context = context;
	    hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		if (view == null) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.customer_details_list_item, parent, false);
			// The holder is created only for freshly inflated rows and stored as the tag, so
			// recycled rows reuse their bound views.
			CustomerViewHolder viewHolder = new CustomerViewHolder(view);
			view.setTag(viewHolder);
		}

		CustomerViewHolder holder = (CustomerViewHolder) view.getTag();

		final GroupedListItem item = getItem(position);

		// Underscores become spaces and only the first character is capitalized, e.g.
		// "billing_address" becomes "Billing address".
		holder.section_header_text.setText(StringUtils.capitalize(item.group.replace("_", " ")));

		// The header shows when the group differs, ignoring case, from the previous row's group.
		// Items must therefore keep each group's rows adjacent, or a group gets more than one
		// header.
		if ( (position == 0) || 
				(!getItem(position - 1).group.equalsIgnoreCase(item.group)) )
		{
			holder.section_header.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.section_header.setVisibility(View.GONE);
		}

		holder.item_title.setText(StringUtils.capitalize(item.title.replace("_", " ")));

		holder.item_value.setText(item.value);
		
		// Setup the option to send an SMS message if this device has telephony
		holder.secondary_action_container.setVisibility(View.INVISIBLE);
		// Called for every row so that a recycled row's listener is replaced or removed to match
		// the current item.
		addClickEvent(holder.item_container, item);
		// The side container stays hidden unless the device has telephony and the title is
		// "mobile".
		if (hasTelephony)
        {
			addSecondaryClickEvent(holder.secondary_action_button, item);
			if("mobile".equalsIgnoreCase(item.title))
			{
				holder.secondary_action_container.setVisibility(View.VISIBLE);
			}
        }		

		return view;
	}
	
	/**
	 *  Adds a click listener with the specific action based on the type of the binded list item
	 * @param view
	 * @param item
	 */
	public void addSecondaryClickEvent(final View view, final GroupedListItem item)
	{
		// Only mobile rows get the SMS listener; for other titles the view is left as it was.
		if("mobile".equalsIgnoreCase(item.title))
		{
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Uri.encode escapes the number, e.g. "+1 555" becomes "sms:%2B1%20555".
					intent.setData(Uri.parse("sms:" + Uri.encode(item.value)));

					// ActivityNotFoundException means no installed app handles the intent; a toast
					// is shown in its place.
					try 
					{
						v.getContext().startActivity(intent);
					} 
					catch (final ActivityNotFoundException e) 
					{
						Toast.makeText(getContext(), context.getResources().getString(R.string.error_unable_to_launch_messaging), Toast.LENGTH_LONG).show();
					}
				} 
			});
		}
	}

	/**
	 *  Adds a click listener with the specific action based on the type of the binded list item
	 * @param view
	 * @param item
	 */
	public void addClickEvent(final View view, final GroupedListItem item)
	{
		// Add click event to this row if the value is a phone number
		if("phone".equalsIgnoreCase(item.title) ||
				"mobile".equalsIgnoreCase(item.title))
		{
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + Uri.encode(item.value)));

					try 
					{
						v.getContext().startActivity(intent);
					} 
					catch (final ActivityNotFoundException e) 
					{
						Toast.makeText(getContext(), context.getResources().getString(R.string.error_unable_to_launch_dialer), Toast.LENGTH_LONG).show();
					}
				} 
			});
		}
		else if("address".equalsIgnoreCase(item.title))
		{
			// The tag must be a LatLng or null; any other type throws ClassCastException here,
			// while the row is being bound.
			final LatLng loc = (LatLng)item.tag;

			view.setClickable(true);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// A null location or exactly 0,0 counts as no location and only shows a toast.
					if((loc != null) && ((loc.latitude != 0) || (loc.longitude != 0)))
					{
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						String latlong = loc.latitude + "," + loc.longitude;
						VWLog.i(TAG, latlong);

						// With latitude 1.5, longitude 2.25 and value "Main St", the URI is
						// "geo:1.5,2.25?q=1.5,2.25(Main%20St)", labelling the pin with the address
						// text.
						intent.setData(Uri.parse("geo:" + latlong + "?q=" + latlong + "(" + Uri.encode(item.value) + ")"));


						try
						{
							getContext().startActivity(intent);
						}
						catch (final ActivityNotFoundException e)
						{
							Toast.makeText(getContext(), CustomerDetailListAdapter.this.context.getResources().getString(R.string.error_unable_to_launch_maps), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getContext(), CustomerDetailListAdapter.this.context.getResources().getString(R.string.error_no_location_available), Toast.LENGTH_LONG).show();
					}
				} 
			});
		}
		else if("email".equalsIgnoreCase(item.title))
		{
			view.setClickable(true);

			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// A plain-text send with the address in EXTRA_EMAIL, so any app accepting text
					// shares can handle it.
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.value});
					try 
					{
						getContext().startActivity(intent);
					} 
					catch (final ActivityNotFoundException e) 
					{
						Toast.makeText(getContext(), CustomerDetailListAdapter.this.context.getResources().getString(R.string.error_unable_to_launch_email), Toast.LENGTH_LONG).show();
					}
				} 
			});
		}
		else
		{
			// Other titles lose any listener left from a recycled phone, address or email row and
			// stop being clickable.
			view.setOnClickListener(null);
			view.setClickable(false);
		}
	}

	/**
	 * Its fields are filled by ButterKnife through the generated binding class, which assigns them
	 * directly.
	 */
	class CustomerViewHolder
	{
		@BindView(R.id.customer_list_section_header)
		RelativeLayout section_header;

		@BindView(R.id.customer_list_item_value)
		TextView item_value;

		@BindView(R.id.customer_list_item_title)
		TextView item_title;

		@BindView(R.id.customer_list_item_data)
		RelativeLayout item_container;

		@BindView(R.id.customer_list_item_section_header_text)
		TextView section_header_text;

		@BindView(R.id.customer_list_secondary_action_container)
		RelativeLayout secondary_action_container;

		@BindView(R.id.customer_list_secondary_action_button)
		ImageView secondary_action_button;

		public CustomerViewHolder(View view)
		{
			// Throws if any required view is missing from the inflated row.
			ButterKnife.bind(this, view);
		}
	}
}
