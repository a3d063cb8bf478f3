/*
 * Shows a dialog with one customer's details, read from the local database and from the customer's
 * stored JSON. newInstance packs a customer ID and an optional job ID into the arguments, and
 * onCreate reads them back. onCreateView then inflates the layout, binds the views, loads the
 * Customer and optional Job through Daos, turns them into a CustomerData and writes that to the
 * views. The JSON is read leniently: missing keys, JSON nulls and the text "null" all become empty
 * strings or placeholders. customerData is the state shared between loading and display, and the
 * views must be bound before loading because display writes to them directly.
 */
package com.drabelia.android.ui.customer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelia.android.R
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Customer
import com.drabelia.android.model.Job
import com.drabelia.android.ui.dialog.VworkDialogFragment
import com.drabelia.android.util.VWLog
import java.sql.SQLException
import org.json.JSONObject

class CustomerDetailsKotlinFragment : VworkDialogFragment() {
    
    companion object {
        /**
         * Tags every debug and error log line written by this dialog.
         */
        private const val TAG = "CustomerDetailsKotlinFragment"
        /**
         * The argument keys are shared by newInstance, which writes them, and onCreate, which
         * reads them.
         */
        const val ARG_CUSTOMER_ID = "customer_id"
        const val ARG_JOB_ID = "job_id"
        
        @JvmStatic
        fun newInstance(customerId: Long, jobId: Long? = null): CustomerDetailsKotlinFragment {
            val fragment = CustomerDetailsKotlinFragment()
            val args = Bundle()
            args.putLong(ARG_CUSTOMER_ID, customerId)
            if (jobId != null) {
                args.putLong(ARG_JOB_ID, jobId)
            }
            fragment.arguments = args
            return fragment
        }
    }
    
    // Views
    private lateinit var customerNameTextView: TextView
    private lateinit var customerEmailTextView: TextView
    private lateinit var customerAddressTextView: TextView
    private lateinit var customerNotesTextView: TextView
    private lateinit var contactsRecyclerView: RecyclerView
    private lateinit var additionalFieldsRecyclerView: RecyclerView
    private lateinit var doneButton: Button
    
    // Data
    private var customerId: Long = -1
    private var jobId: Long? = null
    /**
     * Holds null until a customer row has been found and parsed.
     */
    private var customerData: CustomerData? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        
        // Get customer and job IDs from arguments
        customerId = arguments?.getLong(ARG_CUSTOMER_ID, -1) ?: -1
        // Both IDs use -1 to mean absent. For newInstance(5), no job key is stored, getLong
        // returns -1 and takeIf turns it into null. A job ID that really is -1 is likewise treated
        // as no job.
        jobId = arguments?.getLong(ARG_JOB_ID, -1)?.takeIf { it != -1L }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_customer_details_kotlin, container, false)
        
        // Views are bound first because loadCustomerData calls displayCustomerData synchronously,
        // which sets text on the lateinit views; the reverse order would throw
        // UninitializedPropertyAccessException.
        initializeViews(view)
        loadCustomerData()
        setupClickListeners()
        
        return view
    }
    
    private fun initializeViews(view: View) {
        customerNameTextView = view.findViewById(R.id.customer_name)
        customerEmailTextView = view.findViewById(R.id.customer_email)
        customerAddressTextView = view.findViewById(R.id.customer_address)
        customerNotesTextView = view.findViewById(R.id.customer_notes)
        contactsRecyclerView = view.findViewById(R.id.contacts_recycler_view)
        additionalFieldsRecyclerView = view.findViewById(R.id.additional_fields_recycler_view)
        doneButton = view.findViewById(R.id.done_button)
        
        // Set up RecyclerViews
        contactsRecyclerView.layoutManager = LinearLayoutManager(context)
        // Both lists stack vertically; no adapter is set here, and displayCustomerData attaches
        // one only when there are items to show.
        additionalFieldsRecyclerView.layoutManager = LinearLayoutManager(context)
    }
    
    private fun loadCustomerData() {
        // -1 is what onCreate stores when the argument is missing, so the dialog closes instead of
        // querying.
        if (customerId == -1L) {
            dismiss()
            return
        }
        
        try {
            val customerDao = Daos.get(Customer::class.java)
            val customer = customerDao.queryForId(customerId)
            
            if (customer != null) {
                // This parse only feeds the debug log; parseCustomerData parses the JSON again
                // itself. toString(2) pretty-prints with a two-space indent.
                val parsedJson = customer.getParsedJson()
                
                VWLog.d(TAG, "Customer JSON: ${parsedJson?.toString(2)}")

                // Check if we have job data with adhoc_contact
                var jobData: Job? = null
                // A failed job query is only logged, so jobData stays null and the customer is
                // still shown, just without any ad hoc contact sections.
                if (jobId != null) {
                    try {
                        val jobDao = Daos.get(Job::class.java)
                        // jobId is a mutable property, so Kotlin cannot smart-cast it after the
                        // null check and the !! is needed.
                        jobData = jobDao.queryForId(jobId!!)
                        VWLog.d(TAG, "Job loaded: ${jobData?.id}, adhoc_contact: ${jobData?.adhoc_contact}, origin_adhoc_contact: ${jobData?.origin_adhoc_contact}, destination_adhoc_contact: ${jobData?.destination_adhoc_contact}")
                    } catch (e: SQLException) {
                        VWLog.e(TAG, "Error loading job data", e)
                    }
                }
                
                customerData = parseCustomerData(customer, jobData)
                displayCustomerData()
            } else {
                // An ID with no matching row closes the dialog, as does a database error in the
                // catch below.
                dismiss()
            }
        } catch (e: SQLException) {
            VWLog.e(TAG, "Error loading customer data", e)
            dismiss()
        }
    }
    
    private fun parseCustomerData(customer: Customer, jobData: Job? = null): CustomerData {
        // A customer with no parsed JSON gets an empty object, so every field falls back to its
        // default.
        val parsedJson = customer.getParsedJson() ?: JSONObject()
        
        // Extract basic customer info - only use what's in the JSON
        val name = parsedJson.optString("name", getString(R.string.customer_details_no_name))
            .let { if (it == "null") getString(R.string.customer_details_no_name) else it }
        val email = parsedJson.optString("email", "").let { if (it == "null") "" else it }
        val notes = parsedJson.optString("notes", "").let { if (it == "null") "" else it }
        
        // Extract address from location - handle null gracefully
        val address = when {
            // The branch is picked by key presence. If "location" exists but is not an object or
            // lacks formatted_address, the address is empty and the top-level formatted_address is
            // never consulted.
            parsedJson.has("location") -> {
                val location = parsedJson.optJSONObject("location")
                location?.optString("formatted_address", "")?.let { if (it == "null") "" else it } ?: ""
            }
            parsedJson.has("formatted_address") -> {
                parsedJson.optString("formatted_address", "").let { if (it == "null") "" else it }
            }
            else -> ""
        }
        
        // Extract contacts
        val contacts = parseContacts(parsedJson, jobData)
        
        // Extract additional fields
        val additionalFields = parseAdditionalFields(parsedJson)
        
        return CustomerData(name, email, address, notes, contacts, additionalFields)
    }
    
    /**
     * The delivery and billing sections always come first. Up to three job ad hoc sections follow
     * in a fixed order, so the list holds between two and five entries.
     */
    private fun parseContacts(customerJson: JSONObject, jobData: Job? = null): List<ContactSection> {
        val contacts = mutableListOf<ContactSection>()
        
        // Always add delivery contact section
        val deliveryContactJson = customerJson.optJSONObject("delivery_contact")
        val deliveryContact = if (deliveryContactJson != null) {
            VWLog.d(TAG, "Found delivery_contact: $deliveryContactJson")
            parseContact(deliveryContactJson)
        } else {
            null
        }
        
        if (deliveryContact != null && hasContactData(deliveryContact)) {
            contacts.add(ContactSection("Delivery Contact", deliveryContact))
        } else {
            // Add section with "No information" message
            VWLog.d(TAG, "Adding delivery contact section with 'No information'")
            // The placeholder puts its message in the name slot, so the adapter shows it like an
            // ordinary contact.
            contacts.add(ContactSection("Delivery Contact", Contact("No information", "", "", "", "", "")))
        }
        
        // Always add billing contact section
        val billingContactJson = customerJson.optJSONObject("billing_contact")
        val billingContact = if (billingContactJson != null) {
            VWLog.d(TAG, "Found billing_contact: $billingContactJson")
            parseContact(billingContactJson)
        } else {
            null
        }
        
        if (billingContact != null && hasContactData(billingContact)) {
            contacts.add(ContactSection("Billing Contact", billingContact))
        } else {
            // Add section with "No information" message
            VWLog.d(TAG, "Adding billing contact section with 'No information'")
            contacts.add(ContactSection("Billing Contact", Contact("No information", "", "", "", "", "")))
        }
        
        // Also check job data for adhoc contacts if available
        jobData?.let { job ->
            job.adhoc_contact?.let { adhocContact ->
                if (adhocContact.hasData()) {
                    VWLog.d(TAG, "Found job adhoc_contact with data: $adhocContact")
                    // Ad hoc contacts carry only name, email and phone, with null parts turned
                    // into empty strings; mobile, fax and address stay empty. A contact whose
                    // hasData() is false is skipped rather than given a placeholder.
                    contacts.add(ContactSection("Adhoc Contact", Contact(adhocContact.name ?: "", adhocContact.email ?: "", adhocContact.phone ?: "", "", "", "")))
                } else {
                    VWLog.d(TAG, "Found job adhoc_contact but no data: $adhocContact")
                }
            }
            job.origin_adhoc_contact?.let { originContact ->
                if (originContact.hasData()) {
                    VWLog.d(TAG, "Found job origin_adhoc_contact with data: $originContact")
                    contacts.add(ContactSection("Origin Adhoc Contact", Contact(originContact.name ?: "", originContact.email ?: "", originContact.phone ?: "", "", "", "")))
                } else {
                    VWLog.d(TAG, "Found job origin_adhoc_contact but no data: $originContact")
                }
            }
            job.destination_adhoc_contact?.let { destContact ->
                if (destContact.hasData()) {
                    VWLog.d(TAG, "Found job destination_adhoc_contact with data: $destContact")
                    contacts.add(ContactSection("Destination Adhoc Contact", Contact(destContact.name ?: "", destContact.email ?: "", destContact.phone ?: "", "", "", "")))
                } else {
                    VWLog.d(TAG, "Found job destination_adhoc_contact but no data: $destContact")
                }
            }
        }
        
        VWLog.d(TAG, "Total contacts parsed: ${contacts.size}")
        
        return contacts
    }
    
    /**
     * Returns "" both for a missing key and for a JSON null, which optString renders as "null".
     */
    private fun safeGetString(json: JSONObject, key: String): String {
        val value = json.optString(key, "")
        return if (value == "null") "" else value
    }
    
    /**
     * Each field takes the first alias whose key exists, even if its value is empty: {"name": "",
     * "full_name": "Ann"} yields an empty name. The first/last pair is tried only when first_name
     * is present, so {"last_name": "Lee"} on its own also gives "".
     */
    private fun parseContact(contactJson: JSONObject): Contact {
        // Try different possible field names for name
        val name = when {
            contactJson.has("name") -> safeGetString(contactJson, "name")
            contactJson.has("full_name") -> safeGetString(contactJson, "full_name")
            contactJson.has("first_name") -> {
                val firstName = safeGetString(contactJson, "first_name")
                val lastName = safeGetString(contactJson, "last_name")
                when {
                    // {"first_name": "Ann", "last_name": "Lee"} gives "Ann Lee"; an empty first
                    // name leaves just "Lee".
                    firstName.isNotEmpty() && lastName.isNotEmpty() -> "$firstName $lastName"
                    firstName.isNotEmpty() -> firstName
                    else -> lastName
                }
            }
            else -> ""
        }
        
        // Try different possible field names for email
        val email = when {
            contactJson.has("email") -> safeGetString(contactJson, "email")
            contactJson.has("email_address") -> safeGetString(contactJson, "email_address")
            else -> ""
        }
        
        // Try different possible field names for phone
        val phone = when {
            contactJson.has("phone") -> safeGetString(contactJson, "phone")
            contactJson.has("phone_number") -> safeGetString(contactJson, "phone_number")
            else -> ""
        }
        
        // Try different possible field names for mobile
        val mobile = when {
            contactJson.has("mobile") -> safeGetString(contactJson, "mobile")
            contactJson.has("mobile_number") -> safeGetString(contactJson, "mobile_number")
            else -> ""
        }
        
        // Fax
        val fax = safeGetString(contactJson, "fax")
        
        // Try different possible field names for address/location
        val address = when {
            // As with the customer address, a "location" key that is not an object gives ""
            // without falling back to address or location_address.
            contactJson.has("location") -> {
                val location = contactJson.optJSONObject("location")
                if (location != null) {
                    val formattedAddress = location.optString("formatted_address", "")
                    if (formattedAddress == "null") "" else formattedAddress
                } else ""
            }
            contactJson.has("address") -> safeGetString(contactJson, "address")
            contactJson.has("location_address") -> safeGetString(contactJson, "location_address")
            else -> ""
        }
        
        return Contact(name, email, phone, mobile, fax, address)
    }
    
    private fun isNotEmptyOrWhitespace(value: String?): Boolean {
        // The isNullOrEmpty contract lets value be used as non-null for trim. "   " returns false.
        return !value.isNullOrEmpty() && value.trim().isNotEmpty()
    }
    
    /**
     * A contact counts as present if any one of its six fields holds a non-blank character. One
     * made entirely of spaces counts as empty and is replaced by the placeholder section.
     */
    private fun hasContactData(contact: Contact): Boolean {
        return isNotEmptyOrWhitespace(contact.name) || 
               isNotEmptyOrWhitespace(contact.email) || 
               isNotEmptyOrWhitespace(contact.phone) || 
               isNotEmptyOrWhitespace(contact.mobile) || 
               isNotEmptyOrWhitespace(contact.fax) || 
               isNotEmptyOrWhitespace(contact.address)
    }
    
    /**
     * Collects top-level keys not in knownFields whose value is a non-empty string. Numbers,
     * booleans, nested objects, arrays and JSON nulls are skipped because none of them is a
     * String.
     */
    private fun parseAdditionalFields(customerJson: JSONObject): List<CustomerField> {
        val additionalFields = mutableListOf<CustomerField>()
        
        // List of known fields we've already handled
        val knownFields = setOf(
            "name", "email", "notes", "location", "formatted_address",
            "delivery_contact", "billing_contact", "adhoc_contact", "origin_adhoc_contact",
            "destination_adhoc_contact", "created_at", "updated_at", "id"
        )
        
        // Check for any other fields in the customer JSON
        val keys = customerJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (!knownFields.contains(key)) {
                val value = customerJson.opt(key)
                if (value is String && value.isNotEmpty()) {
                    // Convert field name to more readable format
                    val displayName = key.replace("_", " ").replaceFirstChar { it.uppercase() }
                    additionalFields.add(CustomerField(displayName, value))
                }
            }
        }
        
        return additionalFields
    }
    
    private fun displayCustomerData() {
        // Returns without touching any view if nothing has been loaded.
        val data = customerData ?: return
        
        // Basic customer info
        customerNameTextView.text = data.name
        
        // Show email if present with click to send email
        if (data.email.isNotEmpty()) {
            customerEmailTextView.text = data.email
            customerEmailTextView.visibility = View.VISIBLE
            // The listener captures this CustomerData, and the email goes into the mailto URI
            // unencoded. If no app can handle the intent, the tap is only logged.
            customerEmailTextView.setOnClickListener { 
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    this.data = Uri.parse("mailto:${data.email}")
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    VWLog.e(TAG, "No activity to handle email", e)
                }
            }
        } else {
            customerEmailTextView.visibility = View.GONE
        }
        
        // Show address if present with click to map
        if (data.address.isNotEmpty()) {
            customerAddressTextView.text = data.address
            customerAddressTextView.visibility = View.VISIBLE
            customerAddressTextView.setOnClickListener { 
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The address is URI-encoded into a geo query at 0,0 so a map app searches for
                    // it: "1 Main St" becomes geo:0,0?q=1%20Main%20St. If no app handles it, the
                    // tap is only logged.
                    this.data = Uri.parse("geo:0,0?q=" + Uri.encode(data.address))
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    VWLog.e(TAG, "No activity to handle address", e)
                }
            }
        } else {
            customerAddressTextView.visibility = View.GONE
        }
        
        // Show notes if present
        if (data.notes.isNotEmpty()) {
            customerNotesTextView.text = data.notes
            customerNotesTextView.visibility = View.VISIBLE
        } else {
            customerNotesTextView.visibility = View.GONE
        }
        
        // Show contacts if present - using section-based adapters
        if (data.contacts.isNotEmpty()) {
            // A fresh adapter is built from the section list each time data is displayed;
            // ContactSectionsAdapter renders each section's title and contact.
            val sectionsAdapter = ContactSectionsAdapter(data.contacts)
            contactsRecyclerView.adapter = sectionsAdapter
            contactsRecyclerView.visibility = View.VISIBLE
        } else {
            contactsRecyclerView.visibility = View.GONE
        }
        
        // Show additional fields if present
        if (data.additionalFields.isNotEmpty()) {
            // Like the contacts list, this gets a new adapter holding the title/value pairs from
            // parseAdditionalFields.
            val additionalFieldsAdapter = AdditionalFieldsAdapter(data.additionalFields)
            additionalFieldsRecyclerView.adapter = additionalFieldsAdapter
            additionalFieldsRecyclerView.visibility = View.VISIBLE
        } else {
            additionalFieldsRecyclerView.visibility = View.GONE
        }
    }
    
    private fun setupClickListeners() {
        doneButton.setOnClickListener {
            dismiss()
        }
    }
    
    // Data classes
    data class CustomerField(val title: String, val value: String)
    
    /**
     * name, email and phone are required and the other three default to empty, but every call site
     * in this class passes all six.
     */
    data class Contact(
        val name: String,
        val email: String,
        val phone: String,
        val mobile: String = "",
        val fax: String = "",
        val address: String = ""
    )
    
    /**
     * isExpanded is the only mutable field and starts collapsed.
     */
    data class ContactSection(
        val title: String,
        val contact: Contact,
        var isExpanded: Boolean = false
    )
    
    /**
     * Built by parseCustomerData and read by displayCustomerData. All strings are non-null and
     * empty when absent, so display decides visibility with isNotEmpty alone.
     */
    data class CustomerData(
        val name: String,
        val email: String,
        val address: String,
        val notes: String,
        val contacts: List<ContactSection>,
        val additionalFields: List<CustomerField> = emptyList()
    )
}
