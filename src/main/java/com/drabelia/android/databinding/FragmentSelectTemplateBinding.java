/*
 * Binds fragment_select_template, exposing its search field, reset and cancel buttons, result
 * list, and an empty-state group made of a container, a progress bar and a text. inflate creates
 * the tree detached, adds it to parent on request, and hands it to bind. bind looks up seven
 * children in a fixed order, casts the root partway through, and returns a holder only if every
 * lookup succeeded. Both rootView and selectTemplateRoot end up pointing at one LinearLayout.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSelectTemplateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button resetTemplateSearch;

    @NonNull
    public final Button selectTemplateCancel;

    /**
     * findChildViewById returns a generic result, so the type check happens when it is assigned to
     * this type in bind. A layout that gives this id to another kind of view fails there with
     * ClassCastException.
     */
    @NonNull
    public final LinearLayout selectTemplateEmptyView;

    @NonNull
    public final ProgressBar selectTemplateEmptyViewProgress;

    @NonNull
    public final TextView selectTemplateEmptyViewText;

    @NonNull
    public final ListView selectTemplateList;

    /**
     * Not looked up by id; bind fills it with the cast root, so it is identical to what getRoot
     * returns.
     */
    @NonNull
    public final LinearLayout selectTemplateRoot;

    @NonNull
    public final EditText templateSearchDialog;

    private FragmentSelectTemplateBinding(@NonNull LinearLayout rootView,
            @NonNull Button resetTemplateSearch, @NonNull Button selectTemplateCancel,
            @NonNull LinearLayout selectTemplateEmptyView,
            @NonNull ProgressBar selectTemplateEmptyViewProgress,
            @NonNull TextView selectTemplateEmptyViewText, @NonNull ListView selectTemplateList,
            @NonNull LinearLayout selectTemplateRoot, @NonNull EditText templateSearchDialog) {
        this.rootView = rootView;
        this.resetTemplateSearch = resetTemplateSearch;
        this.selectTemplateCancel = selectTemplateCancel;
        this.selectTemplateEmptyView = selectTemplateEmptyView;
        this.selectTemplateEmptyViewProgress = selectTemplateEmptyViewProgress;
        this.selectTemplateEmptyViewText = selectTemplateEmptyViewText;
        this.selectTemplateList = selectTemplateList;
        this.selectTemplateRoot = selectTemplateRoot;
        this.templateSearchDialog = templateSearchDialog;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller decides where the returned root
        // is placed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectTemplateBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.reset_template_search;
            Button resetTemplateSearch = ViewBindings.findChildViewById(rootView, id);
            if (resetTemplateSearch == null) {
                break missingId;
            }

            id = R.id.select_template_cancel;
            Button selectTemplateCancel = ViewBindings.findChildViewById(rootView, id);
            if (selectTemplateCancel == null) {
                break missingId;
            }

            id = R.id.select_template_empty_view;
            LinearLayout selectTemplateEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (selectTemplateEmptyView == null) {
                break missingId;
            }

            id = R.id.select_template_empty_view_progress;
            ProgressBar selectTemplateEmptyViewProgress = ViewBindings.findChildViewById(rootView, id);
            if (selectTemplateEmptyViewProgress == null) {
                break missingId;
            }

            id = R.id.select_template_empty_view_text;
            TextView selectTemplateEmptyViewText = ViewBindings.findChildViewById(rootView, id);
            if (selectTemplateEmptyViewText == null) {
                break missingId;
            }

            id = R.id.select_template_list;
            ListView selectTemplateList = ViewBindings.findChildViewById(rootView, id);
            if (selectTemplateList == null) {
                break missingId;
            }

            // The root is cast before the search field is looked up. If the root is not a
            // LinearLayout and the search field is also absent, the caller sees ClassCastException
            // rather than the missing-view message.
            LinearLayout selectTemplateRoot = (LinearLayout) rootView;

            // This is the last check; a miss here still reports its own name, since id is set to
            // template_search_dialog just before the break.
            id = R.id.template_search_dialog;
            EditText templateSearchDialog = ViewBindings.findChildViewById(rootView, id);
            if (templateSearchDialog == null) {
                break missingId;
            }

            return new FragmentSelectTemplateBinding((LinearLayout) rootView, resetTemplateSearch,
                    selectTemplateCancel, selectTemplateEmptyView, selectTemplateEmptyViewProgress,
                    selectTemplateEmptyViewText, selectTemplateList, selectTemplateRoot,
                    templateSearchDialog);
        }
        // Reached only through a break, with id holding the lookup that failed. For example, if
        // the progress bar is missing, id is select_template_empty_view_progress, and the later
        // list and search lookups never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
