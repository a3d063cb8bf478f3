/*
 * Binds fragment_thread_list, a screen with a list, an empty-state group with a text and a button,
 * a job header with a text and a dismiss image, and a new-message button. Two children use the
 * platform ids android.R.id.empty and android.R.id.list; the rest use app ids. inflate produces
 * the tree detached and passes it to bind. bind checks eight children, fills threadListJob from
 * the root itself, and throws with the first id not found.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentThreadListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up under the platform id android.R.id.empty, not an app id, so a layout that gives
     * this view an app-defined id will not satisfy bind.
     */
    @NonNull
    public final LinearLayout empty;

    /**
     * Looked up under android.R.id.list; the view with that id must be a ListView, or bind fails
     * with ClassCastException.
     */
    @NonNull
    public final ListView list;

    @NonNull
    public final Button threadListEmptyButton;

    @NonNull
    public final TextView threadListEmptyText;

    /**
     * Holds the root LinearLayout itself, the same object as rootView, not a child.
     */
    @NonNull
    public final LinearLayout threadListJob;

    @NonNull
    public final LinearLayout threadListJobHeaderContainer;

    @NonNull
    public final ImageView threadListJobHeaderDismissButton;

    @NonNull
    public final TextView threadListJobHeaderText;

    @NonNull
    public final Button threadListNewMessageButton;

    private FragmentThreadListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout empty,
            @NonNull ListView list, @NonNull Button threadListEmptyButton,
            @NonNull TextView threadListEmptyText, @NonNull LinearLayout threadListJob,
            @NonNull LinearLayout threadListJobHeaderContainer,
            @NonNull ImageView threadListJobHeaderDismissButton,
            @NonNull TextView threadListJobHeaderText, @NonNull Button threadListNewMessageButton) {
        this.rootView = rootView;
        this.empty = empty;
        this.list = list;
        this.threadListEmptyButton = threadListEmptyButton;
        this.threadListEmptyText = threadListEmptyText;
        this.threadListJob = threadListJob;
        this.threadListJobHeaderContainer = threadListJobHeaderContainer;
        this.threadListJobHeaderDismissButton = threadListJobHeaderDismissButton;
        this.threadListJobHeaderText = threadListJobHeaderText;
        this.threadListNewMessageButton = threadListNewMessageButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentThreadListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentThreadListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToRoot is false lets LayoutInflater build layout params for
        // the root from parent without adding it. The addView below does the adding on request,
        // and fails with NullPointerException if parent is null.
        View root = inflater.inflate(R.layout.fragment_thread_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentThreadListBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        missingId: {
            // android.R.id values are platform resource ids, so if one of these lookups fails,
            // getResourceName reports it under the android package, as in android:id/empty.
            id = android.R.id.empty;
            LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = android.R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.thread_list_empty_button;
            Button threadListEmptyButton = ViewBindings.findChildViewById(rootView, id);
            if (threadListEmptyButton == null) {
                break missingId;
            }

            id = R.id.thread_list_empty_text;
            TextView threadListEmptyText = ViewBindings.findChildViewById(rootView, id);
            if (threadListEmptyText == null) {
                break missingId;
            }

            // The cast sits midway through the lookups. When the root is not a LinearLayout, the
            // header container, dismiss button, header text and new-message button are never
            // checked, and ClassCastException is thrown instead.
            LinearLayout threadListJob = (LinearLayout) rootView;

            id = R.id.thread_list_job_header_container;
            LinearLayout threadListJobHeaderContainer = ViewBindings.findChildViewById(rootView, id);
            if (threadListJobHeaderContainer == null) {
                break missingId;
            }

            id = R.id.thread_list_job_header_dismiss_button;
            ImageView threadListJobHeaderDismissButton = ViewBindings.findChildViewById(rootView, id);
            if (threadListJobHeaderDismissButton == null) {
                break missingId;
            }

            id = R.id.thread_list_job_header_text;
            TextView threadListJobHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (threadListJobHeaderText == null) {
                break missingId;
            }

            id = R.id.thread_list_new_message_button;
            Button threadListNewMessageButton = ViewBindings.findChildViewById(rootView, id);
            if (threadListNewMessageButton == null) {
                break missingId;
            }

            // Reached only when all eight looked-up children were found; rootView and
            // threadListJob receive one and the same root.
            return new FragmentThreadListBinding((LinearLayout) rootView, empty, list,
                    threadListEmptyButton, threadListEmptyText, threadListJob,
                    threadListJobHeaderContainer, threadListJobHeaderDismissButton,
                    threadListJobHeaderText, threadListNewMessageButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
