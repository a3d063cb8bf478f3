package com.drabelia.android.ui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner that starts with no visible choice: until an item is picked (by the user, or by
 * setSelection in code) the closed spinner shows its prompt (android:prompt) instead of the first
 * item. Without a prompt it behaves like a plain Spinner.
 *
 * getAdapter() returns the adapter that was set, so callers can cast it back to their own class;
 * only the closed view goes through an internal wrapper.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    private static final Object PROMPT_TAG = new Object();
    private static final String STATE_SUPER = "super";
    private static final String STATE_PICKED = "picked";

    private SpinnerAdapter original;
    private PromptAdapter wrapper;
    private boolean picked;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (wrapper != null) {
            wrapper.detach();
        }
        original = adapter;
        picked = false;
        wrapper = adapter == null ? null : new PromptAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return original;
    }

    /**
     * A pick from the drop-down or dialog arrives here. Picking the item that sits behind the
     * prompt is still a new choice for the user, so the listener hears about it.
     */
    @Override
    public void setSelection(int position) {
        boolean firstPick = !picked;
        boolean samePosition = position == getSelectedItemPosition();
        markPicked();
        super.setSelection(position);
        if (firstPick && samePosition && getOnItemSelectedListener() != null && original != null
                && position >= 0 && position < original.getCount()) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, original.getItemId(position));
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        markPicked();
        super.setSelection(position, animate);
    }

    private void markPicked() {
        if (!picked) {
            picked = true;
            if (wrapper != null) {
                // Makes the spinner ask for the closed view again, now the item itself.
                wrapper.notifyDataSetChanged();
            }
        }
    }

    private boolean showsPrompt() {
        return !picked && !TextUtils.isEmpty(getPrompt());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putBoolean(STATE_PICKED, picked);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            picked = bundle.getBoolean(STATE_PICKED, false);
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Passes everything through to the real adapter, except the closed view while no item has
     * been picked.
     */
    private class PromptAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void detach() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (showsPrompt()) {
                TextView prompt;
                if (convertView != null && convertView.getTag() == PROMPT_TAG) {
                    prompt = (TextView) convertView;
                } else {
                    prompt = (TextView) LayoutInflater.from(getContext())
                            .inflate(android.R.layout.simple_spinner_item, parent, false);
                    prompt.setTag(PROMPT_TAG);
                }
                prompt.setText(getPrompt());
                prompt.setTextColor(prompt.getHintTextColors());
                return prompt;
            }
            // A prompt view is never handed to the real adapter for reuse.
            View reusable = convertView != null && convertView.getTag() == PROMPT_TAG ? null : convertView;
            return adapter.getView(position, reusable, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
