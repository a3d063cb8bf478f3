package com.drabelia.android.ui.customer

import androidx.fragment.app.FragmentActivity

/**
 * Opens the customer details dialog over any activity. Java callers use it as
 * CustomerDetailsKotlinHelper.showCustomerDetails(activity, customerId, jobId).
 */
object CustomerDetailsKotlinHelper {

    private const val DEFAULT_TAG = "customer_details"

    /**
     * Shows [CustomerDetailsKotlinFragment] for the customer; with a job id, the job's adhoc
     * contacts are listed too. A dialog already showing under the same tag is left as it is, so a
     * double tap opens one dialog.
     */
    @JvmStatic
    @JvmOverloads
    fun showCustomerDetails(activity: FragmentActivity, customerId: Long, jobId: Long? = null, tag: String = DEFAULT_TAG) {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        CustomerDetailsKotlinFragment.newInstance(customerId, jobId).show(fragmentManager, tag)
    }
}
