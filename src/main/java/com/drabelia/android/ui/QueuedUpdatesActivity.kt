package com.drabelia.android.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabelia.android.db.Daos
import com.j256.ormlite.dao.Dao
import com.drabelia.android.model.Beacon
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.ui.adapter.UpdateListAdapter
import com.drabelia.android.util.VWLog

import java.sql.SQLException

/**
 * Lists the updates still waiting to be sent: step completions, custom field and image field
 * updates, and the location beacons not yet sent. Opened from the sync activity dialog.
 */
class QueuedUpdatesActivity : TrackedActionBarActivity() {

    private val adapter = UpdateListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val list = RecyclerView(this)
        list.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setContentView(list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        loadUpdates()
    }

    /** Reads the four update tables off the main thread and hands the rows to the adapter. */
    private fun loadUpdates() {
        Thread {
            try {
                val customFields = Daos.get<Dao<CustomFieldUpdate, Long>, CustomFieldUpdate>(CustomFieldUpdate::class.java).queryForAll()
                val steps = Daos.get<Dao<StepCompletion, Long>, StepCompletion>(StepCompletion::class.java).queryForAll()
                val images = Daos.get<Dao<ImageCustomFieldUpdate, Long>, ImageCustomFieldUpdate>(ImageCustomFieldUpdate::class.java).queryForAll()
                // A beacon stays in its table after sending; only those without a sent time are queued.
                val beacons = Daos.get<Dao<Beacon, Long>, Beacon>(Beacon::class.java)
                    .queryBuilder().where().isNull("sent").query()
                runOnUiThread {
                    if (!isFinishing) adapter.submitUpdates(customFields, steps, images, beacons)
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Unable to load queued updates", e)
            }
        }.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "vwork.QueuedUpdates"
    }
}
