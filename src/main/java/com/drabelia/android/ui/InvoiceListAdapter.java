/*
 * Renders invoice or quote line items into ListView rows, recycling rows through a ViewHolder kept
 * in each row's tag. getView fills every widget of a row from the LineItem at that position. The
 * quantity and price text depend on the quote flag and the pricing-hiding preference. The delete
 * button appears only when items are editable and the item is not read-only. The not-synced banner
 * follows pending LineItemUpdate rows in the database, and duration or distance items get an
 * auto-fill note worded by job completion. Deleting is left to the listener, which receives the
 * row position.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.LineItemUpdate;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends BaseAdapter {

    List<LineItem> items;
    /**
     * Items being sent right now; a row whose item is in this list is not switched to show the
     * not-synced banner.
     */
    List<LineItem> syncingItems;
    DecimalFormat twoDecimals;
    DecimalFormat twoDecimalsCurrency;
    String currency;
    LayoutInflater inflater;
    private final Context context;
    OnDeleteButtonClickedListener onDeleteButtonClickedListener;
    private boolean lineItemsEditable;
    private final boolean isQuote;
    private final boolean jobIsComplete;

    public InvoiceListAdapter(Context context, ArrayList<LineItem> data, String currency,
                              OnDeleteButtonClickedListener onDeleteButtonClickedListener,
                              boolean lineItemsEditable, boolean isQuote,
                              boolean jobIsComplete,
                              ArrayList<LineItem> syncingItems) {
        this.items = data;
        this.context = context;
        this.currency = currency;
        this.onDeleteButtonClickedListener = onDeleteButtonClickedListener;
        this.lineItemsEditable = lineItemsEditable;
        this.isQuote = isQuote;
        this.jobIsComplete = jobIsComplete;
        this.syncingItems = syncingItems;

        // Quantities show at most two decimals, and money always shows two; in an English locale
        // 1234.5 shows as 1,234.5 and as 1,234.50, and 3.0 shows as 3 and as 3.00.
        twoDecimals = new DecimalFormat("#,##0.##");
        twoDecimalsCurrency = new DecimalFormat("#,##0.00");

        // The inflater exists only when a context is given, and getView needs it whenever there is
        // no row to recycle.
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LineItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items whose id is 0 use their hash code as the row id instead.
        if (items.get(position).id == 0) {
            return items.get(position).hashCode();
        } else {
            return items.get(position).id;
        }
    }

    /**
     * Only asks the list to redraw, so the caller must change the items list first.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView description;
        public TextView quantity;
        public TextView requested_quantity;
        public TextView price;
        public ImageView delete;
        public TextView itemNotSynced;
        public ViewGroup notSynced;
        public ViewGroup autocompletedItem;
        public TextView autoCompletedItemText;
        public ImageView autoCompletedItemImage;

        public ViewHolder(View v) {
            rootLayout = (RelativeLayout) v.findViewById(R.id.invoice_item_root);
            description = (TextView) v.findViewById(R.id.invoice_item_description);
            quantity = (TextView) v.findViewById(R.id.invoice_item_actual_quantity);
            requested_quantity = (TextView) v.findViewById(R.id.invoice_item_requested_quantity);
            price = (TextView) v.findViewById(R.id.invoice_item_price);
            delete = (ImageView) v.findViewById(R.id.invoice_item_delete);
            itemNotSynced = (TextView) v.findViewById(R.id.item_not_synced);
            notSynced = (ViewGroup) v.findViewById(R.id.invoice_item_not_synced);
            autocompletedItem = (ViewGroup) v.findViewById(R.id.invoice_item_automatically_updated_item_container);
            autoCompletedItemText = (TextView) v.findViewById(R.id.invoice_item_automatically_updated_item_text);
            autoCompletedItemImage = (ImageView) v.findViewById(R.id.invoice_item_automatically_updated_item_image);
        }
    }

    @Override
    public View getView(final int finalPosition, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated without being attached to parent and keeps its holder as tag. A
        // recycled row reuses that holder, so each widget below must be set on every call or old
        // values would show.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invoice_list_item,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final LineItem item = items.get(finalPosition);

        viewHolder.rootLayout.setContentDescription(String.valueOf(item.code));

        List<LineItemUpdate> updates = null;
        try {
            // Pending updates are matched by remote_id; on a database error the SQLException is
            // ignored and updates stays null.
            updates = Daos.get(LineItemUpdate.class).queryForEq("remote_id", item.remote_id);
        } catch (SQLException ignore) {}

        viewHolder.itemNotSynced.setText(context.getString(R.string.invoice_item_not_synced_with_server, context.getString(R.string.app_name)));

        // Code and description are HTML-escaped before being placed in the formatted string, so
        // markup in them shows as text; a null code becomes empty.
        viewHolder.description.setText(Html.fromHtml(context.getString(R.string.invoice_code_description, (item.code == null ? "" : TextUtils.htmlEncode(item.code)), TextUtils.htmlEncode(String.valueOf(item.description)))));
        viewHolder.description.setTag(item);

        // Invoices show the actual quantity and quotes the requested one; with no quantity the
        // text is cleared.
        Double quantity = item.actual_quantity;
        if (isQuote) {
            quantity = item.requested_quantity;
        }
        if (quantity != null) {
            // When pricing is hidden the quantity line leaves out currency and unit cost.
            if (App.prefs().hasInvoiceWithoutPricingPermission()) {
                viewHolder.quantity.setText(context.getString(R.string.invoice_line_item_actual_quantity_hide_pricing,
                        twoDecimals.format(quantity)));
            } else {
                viewHolder.quantity.setText(context.getString(R.string.invoice_line_item_actual_quantity,
                        twoDecimals.format(quantity), currency, twoDecimalsCurrency.format(item.unit_cost)));
            }
        } else {
            viewHolder.quantity.setText("");
        }

        // For a finance record with a quantity, the line is rewritten to show unit_cost as a whole
        // percentage, whatever the pricing preference; for example unit_cost 0.15 gives 15
        // followed by %.
        if (item.faf_record !=null) {
            if (item.faf_record && quantity != null) {
                Double finance_factor = item.unit_cost * 100;
                viewHolder.quantity.setText(context.getString(R.string.invoice_line_item_actual_quantity,
                        twoDecimals.format(quantity),  String.format("%.0f",finance_factor), "%"));
            }
        }

        // Quotes hide the requested line because the main quantity already shows the requested
        // value.
        if (isQuote) {
            viewHolder.requested_quantity.setVisibility(View.GONE);
        } else if (item.requested_quantity == null) {
            viewHolder.requested_quantity.setText("");
        } else {
            viewHolder.requested_quantity.setText(context.getString(R.string.invoice_line_item_requested_quantity,
                    twoDecimals.format(item.requested_quantity)));
        }

        // The listener is cleared on rows without delete so a recycled row cannot fire a delete
        // for the position it held before.
        if (lineItemsEditable && !item.worker_permissions.contains("read_only")) {
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InvoiceListAdapter.this.onDeleteButtonClickedListener != null) {
                        InvoiceListAdapter.this.onDeleteButtonClickedListener.onListItemDeleteClicked(finalPosition);
                    }
                }
            });
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.delete.setOnClickListener(null);
        }

        if (App.prefs().hasInvoiceWithoutPricingPermission()) {
            viewHolder.price.setVisibility(View.GONE);
        } else {
            viewHolder.price.setVisibility(View.VISIBLE);
            // getLinePrice chooses the figure by the quote flag; a null price hides the view, and
            // the currency text is put right before the number with no space.
            Double price = item.getLinePrice(isQuote);
            if (price != null) {
                String display =  currency + twoDecimalsCurrency.format(price);
                viewHolder.price.setText(display);
            } else {
                viewHolder.price.setVisibility(View.GONE);
            }
        }

        // The banner is hidden only for items that have a remote_id and no pending update. Any
        // other item gets a click handler that starts a send-only sync, and its banner is made
        // visible only when the item is not already syncing.
        if(item.remote_id!=null && updates.size()<=0){
            viewHolder.notSynced.setVisibility(View.GONE);
        } else{
            viewHolder.notSynced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SyncScheduler.scheduleSendOnlySync(context);
                }
            });

            if(!syncingItems.contains(item)) {
                viewHolder.notSynced.setVisibility(View.VISIBLE);
            }
        }

        // A duration item takes precedence over a distance item. The note reads as already
        // populated once the job is complete, and as to be populated before that.
        if (item.duration_line_item) {
            viewHolder.autocompletedItem.setVisibility(View.VISIBLE);
            viewHolder.autoCompletedItemImage.setImageResource(R.drawable.ic_timelapse_grey600_18dp);
            if (jobIsComplete) {
                viewHolder.autoCompletedItemText.setText(R.string.invoice_item_duration_has_been_populated);
            } else {
                viewHolder.autoCompletedItemText.setText(R.string.invoice_item_duration_will_be_populated);
            }
        } else if (item.distance_line_item) {
            viewHolder.autocompletedItem.setVisibility(View.VISIBLE);
            viewHolder.autoCompletedItemImage.setImageResource(R.drawable.ic_directions_grey600_18dp);
            if (jobIsComplete) {
                viewHolder.autoCompletedItemText.setText(R.string.invoice_item_distance_has_been_populated);
            } else {
                viewHolder.autoCompletedItemText.setText(R.string.invoice_item_distance_will_be_populated);
            }
        } else {
            viewHolder.autocompletedItem.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnDeleteButtonClickedListener {
        void onListItemDeleteClicked(int position);
    }
}
