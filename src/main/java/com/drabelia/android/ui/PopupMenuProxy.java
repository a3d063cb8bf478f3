/*
 * Builds a simple menu that appears as a PopupMenu anchored to a view when one can be created, and
 * otherwise as an AlertDialog list. Every method branches on whether delegate is null. With a
 * delegate, items go straight into its Menu; without one, they are kept as ItemData and turned
 * into dialog rows only when show is called. In both modes a tap is reported to the listener by
 * item id alone.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * API friendly implementation of the android.widget.PopupMenu class.
 */
public class PopupMenuProxy {

    private final Context context;
    private PopupMenu delegate;
    private List<ItemData> items = new ArrayList<>();
    private OnPopupProxyClickListener listener;

    public PopupMenuProxy(Context context, View button) {
        this.context = context;
        // Any exception from the constructor switches this object to the dialog fallback for its
        // whole lifetime; the popup is not tried again later.
        try {
            delegate = new PopupMenu(context, button, Gravity.TOP);
        } catch (Exception ignored) {
            delegate = null;
        }
    }

    public void clear() {
        if (delegate != null)
            delegate.getMenu().clear();
        else
            items.clear();
    }

    public void add(int groupId, int itemId, int order, int titleRes) {
        if (delegate != null)
            delegate.getMenu().add(groupId, itemId, order, titleRes);
        else
            items.add(new ItemData(groupId, itemId, order, titleRes));
    }

    public void setOnItemClickListener(OnPopupProxyClickListener listener) {
        this.listener = listener;
        if (delegate != null) {
            // Returning true marks the click as handled. The listener field is read at click time,
            // so a later setOnItemClickListener call takes effect.
            delegate.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (PopupMenuProxy.this.listener != null)
                        PopupMenuProxy.this.listener.onItemClicked(item.getItemId());
                    return true;
                }
            });
        } else {
            this.listener = listener;
        }
    }

    public void show() {
        if (delegate != null) {
            delegate.show();
        } else {
            // Rows follow insertion order; the stored order and groupId values do not affect the
            // dialog, and titles are resolved from string resources only at this point.
            CharSequence[] menuItems = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                menuItems[i] = context.getString(items.get(i).titleRes);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row index matches the list index because rows were built from items in
                    // the same order; for example, tapping the second row reports
                    // items.get(1).itemId.
                    if (listener == null) return;
                    ItemData selected = items.get(which);
                    listener.onItemClicked(selected.itemId);
                }
            });
            builder.setTitle(null);
            builder.show();
        }
    }

    public boolean hasItems() {
        // Reports whether anything was added since the last clear, checking whichever store the
        // current mode uses.
        return delegate == null ? items != null && items.size() > 0 : delegate.getMenu().size() > 0;
    }

    private class ItemData {
        public int groupId;
        public int itemId;
        public int order;
        public int titleRes;

        private ItemData(int groupId, int itemId, int order, int titleRes) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.order = order;
            this.titleRes = titleRes;
        }
    }

    public interface OnPopupProxyClickListener {
        void onItemClicked(int itemId);
    }
}
