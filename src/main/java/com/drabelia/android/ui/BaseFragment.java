package com.drabelia.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabelia.android.util.VWLog;

/**
 * This Base class is used to enforce that logging is performed on lifecycle method calls.
 * Anything that is added to a class derived from this one will inherit these methods and not
 * require manual implementation when they are created.
 *
 */
@SuppressWarnings("java:S110")
public class BaseFragment extends Fragment {

    /**
     * Each lifecycle hook stores the concrete subclass name under its own key. Crash reports then
     * show which fragment last reached each stage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = this.getClass().getSimpleName();
        VWLog.setCustomKey("fragment_onCreate", this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        VWLog.setCustomKey("fragment_onCreateView", this.getClass().getSimpleName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VWLog.setCustomKey("fragment_onViewCreated", this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        VWLog.setCustomKey("fragment_onStart", this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        VWLog.setCustomKey("fragment_onResume", this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        VWLog.setCustomKey("fragment_onPause", this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        VWLog.setCustomKey("fragment_onStop", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VWLog.setCustomKey("fragment_onDestroy", this.getClass().getSimpleName());
    }

}
