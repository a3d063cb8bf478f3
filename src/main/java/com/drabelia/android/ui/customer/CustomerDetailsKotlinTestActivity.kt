/*
 * Shows one button whose tap opens customer details through CustomerDetailsKotlinHelper.
 */
package com.drabelia.android.ui.customer

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.drabelia.android.R

/**
 * Simple Kotlin Activity for testing Customer Details
 */
class CustomerDetailsKotlinTestActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before findViewById below, which would otherwise find no button.
        setContentView(R.layout.activity_customer_details_kotlin_test)
        
        findViewById<Button>(R.id.test_customer_details_button).setOnClickListener {
            // Every tap repeats the same call with fixed arguments.
            CustomerDetailsKotlinHelper.showCustomerDetails(this, 1L, 1L, "test_customer_details")
        }
    }
}
