/*
 * Base activity that records each lifecycle step through VWLog.setCustomKey, under a key named for
 * that step, with the running subclass's simple name as the value. onResume and onPause also set
 * the app-wide focus flag held by App, true on resume and false on pause.
 */
package com.drabelia.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drabelia.android.App;
import com.drabelia.android.util.VWLog;

public class TrackedActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass gives the running subclass, e.g. SignatureActivity, not this base class.
        VWLog.setCustomKey("activity_onCreate", TrackedActionBarActivity.this.getClass().getSimpleName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VWLog.setCustomKey("activity_onStart", this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.get().setHasFocus(false);
        VWLog.setCustomKey("activity_onPause", this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.get().setHasFocus(true);
        VWLog.setCustomKey("activity_onResume", this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        VWLog.setCustomKey("activity_onStop", this.getClass().getSimpleName());
    }
}
