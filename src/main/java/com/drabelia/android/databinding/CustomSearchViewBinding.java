/*
 * Wraps the custom_search_view layout, whose only bound view is its root SearchView. bind does no
 * child lookups: it casts the given view, so svSearch and getRoot return the same object.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;

import com.drabelia.android.R;

public final class CustomSearchViewBinding implements ViewBinding {
  @NonNull
  private final SearchView rootView;

  @NonNull
  public final SearchView svSearch;

  private CustomSearchViewBinding(@NonNull SearchView rootView, @NonNull SearchView svSearch) {
    this.rootView = rootView;
    this.svSearch = svSearch;
  }

  @Override
  @NonNull
  public SearchView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching to parent is a separate step.
    View root = inflater.inflate(R.layout.custom_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSearchViewBinding bind(@NonNull View rootView) {
    // The explicit null check gives a "rootView" message; any non-null view that is not an
    // appcompat SearchView fails at the cast below with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SearchView sv_search = (SearchView) rootView;

    return new CustomSearchViewBinding((SearchView) rootView, sv_search);
  }
}
