/*
 * Holds only the root of R.layout.camera_content, with no child fields, since bind looks up no
 * ids. inflate creates that root and bind wraps it after a null check.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drabelia.android.R;

public final class CameraContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CameraContentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraContentBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so this explicit check makes a null root
    // fail here with a clear message instead of later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view type is accepted, because the root is kept as a plain View and never cast.
    return new CameraContentBinding(rootView);
  }
}
