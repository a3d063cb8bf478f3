/*
 * Hosts a CameraFragment declared in the activity layout and hands it the launch Intent's extras.
 * The companion constants are the extra keys callers must use. Missing extras fall back to -1,
 * null or false, and an existingCustomFieldId of -1 sends the fragment down its new-field path.
 */
package com.drabelia.android.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drabelia.android.R
import com.drabelia.android.databinding.ActivityCameraBinding

class CameraActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCameraBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.hide()

        // Looked up only after setContentView, since the fragment comes from the inflated layout;
        // its fields are set here so they are in place when its onActivityCreated reads them.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as CameraFragment
        intent.let {
            fragment.existingCustomFieldId = it.getLongExtra(mExistingCustomFieldId, -1)
            fragment.newCustomFieldSourceId = it.getLongExtra(mNewCustomFieldSourceId, -1)
            fragment.customFieldAttachmentId = it.getStringExtra(mCustomFieldAttachmentId)
            fragment.forceReadonly = it.getBooleanExtra(mForceReadonly, false)
            fragment.customFieldOrder = it.getIntExtra(mCustomFieldOrder, -1)
        }

        savedInstanceState?.let {
            fragment.isCameraMode = it.getBoolean("STATE_CAMERA_MODE")
            fragment.isCameraStarted = it.getBoolean("STATE_IS_CAMERA_STARTED")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as CameraFragment
        outState.putBoolean("STATE_CAMERA_MODE", fragment.isCameraMode)
    }

    companion object {

        const val mExistingCustomFieldId = "mExistingCustomFieldId"

        const val mNewCustomFieldSourceId = "newCustomFieldSourceId"

        const val mCustomFieldAttachmentId = "customFieldAttachmentId"

        const val mForceReadonly = "forceReadonly"

        const val mCustomFieldOrder = "customFieldOrder"
    }
}
