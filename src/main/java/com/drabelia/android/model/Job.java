/*
 * Job models a job that is both read from server JSON through Gson (fields marked @Expose) and
 * stored by ORMLite in the "jobs" table, with its steps, custom fields, hazards, notes and other
 * child records loaded eagerly as foreign collections. Most of its methods derive progress from
 * the steps collection: whether the first step is completed, how far the leading run of completed
 * steps reaches, and the completion times of the first and last steps. Several fields are not
 * exposed and live only on the device: the last map camera position, the opened/updated/seen
 * flags, the hazard declaration and the cached route. copyLocalState carries these over when a
 * fresh server copy replaces the stored one. The class also ranks itself against search terms and
 * orders itself among list items by cell_point_date.
 */
package com.drabelia.android.model;

import android.text.format.DateUtils;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.db.dao.JobDaoImpl;
import com.drabelia.android.db.dao.StepCompletionDao;
import com.drabelia.android.util.ConditionalLogicValidator;
import com.drabelia.android.util.VWLog;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Rows go through JobDaoImpl; list ordering comes from compareTo and search from getSearchResult.
 */
@DatabaseTable(tableName = "jobs", daoClass = JobDaoImpl.class)
public class Job extends JobListItem implements Comparable<JobListItem>,
		SearchableItem {
	/**
	 * Log tag used by getLastPeriod.
	 */
	public static final String TAG = "vwork.JobBean";
	public static final String STEPS = "steps";
	public static final String COLUMN_REMOTE_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_TEMPLATE_NAME = "template_name";
	public static final String COLUMN_PLANNED_START_AT = "planned_start_at";
	public static final String COLUMN_UPDATED = "updated";
	public static final String COLUMN_OPENED = "opened";
    public static final String COLUMN_IS_PROTOTYPE = "is_prototype";
    public static final String COLUMN_IS_INCIDENT = "is_incident";
    public static final String COLUMN_IS_CANCELED = "is_canceled";
    public static final String COLUMN_IS_PAUSED = "is_paused";
	public static final String COLUMN_CUSTOMER_NAME = "customer_name";
    public static final String COLUMN_IS_QUOTE = "is_quote";
	public static final String COLUMN_CELL_POINT_DATE = "cell_point_date";
	public static final String COLUMN_PARTNER_ID = "partner_id";
	public static final String COLUMN_ENABLE_HAZARDS = "enable_hazards";
	public static final String COLUMN_CONFIRMATION = "confirmation";
	public static final String COMPLETION_DEADLINE = "complete_deadline";
	public static final String COLUMN_TAGS = "tags";
	public static final String COLUMN_USE_ASSET_ADDRESS_STEP_ID = "use_asset_location_step_id";
	public static final String COLUMN_PARENT_JOB_ID = "parent_job_id";
    /**
     * Serves as both the column name and the JSON key for hasAcknowledgedHazards.
     */
    private static final String COLUMN_HAS_ACKNOWLEDGED_HAZARDS = "has_acknowledged_hazards";
    /**
     * Only the accepted value is tested in this class, by isAccepted and getProgressState.
     */
    public static final String CONFIRMATION_STATE_DECLINED = "declined";
    public static final String CONFIRMATION_STATE_ACCEPTED = "accepted";
    public static final String CONFIRMATION_STATE_PENDING = "pending";
    /**
     * Gson type for deserializing a JSON array of jobs into a Collection<Job>.
     */
    public static Type jobsArray = new TypeToken<Collection<Job>>() {
    }.getType();

    /**
     * Codes returned by getProgressState; getJobType reuses three of them as type codes: quote
     * gives UNSEEN, incident gives COMPLETED, and anything else gives NOT_STARTED.
     */
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_UNSEEN = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_NOT_ACCEPTED = 4;

    /*
     * Important dates
     */
    @Expose
	@SerializedName("id")
	@DatabaseField(id = true)
	public Long _id;
	/**
	 * Search matches it as an ID at rank 0, and it forms the last line of every search snippet.
	 */
	@Expose
	@DatabaseField
	public String display_id;
	@Expose
	@DatabaseField
	public Long user_id;
	@Expose
	@DatabaseField
	public  String template_name;
	/**
	 * Stored as epoch milliseconds; isToday and isWithinFifteenMinutes read it.
	 */
	@Expose
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date planned_start_at;

	/**
	 * The ordering date for compareTo, and the fallback for getDisplayStartTime.
	 */
	@Expose
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date cell_point_date;

	/**
	 * copyLocalState compares the old and new values to decide whether the job changed on the
	 * server.
	 */
	@Expose
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date updated_at;

	@Expose
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date created_at;

	/**
	 * The JSON key and the column name are both "complete_deadline".
	 */
	@Expose
	@SerializedName(COMPLETION_DEADLINE)
	@DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG, columnName = COMPLETION_DEADLINE)
	public Date completionDeadline;

	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
	public Date paused_at;

	/**
	 * Read from JSON but never written back. While it is non-null and the job is not accepted, a
	 * job whose first step is not completed reports STATE_NOT_ACCEPTED.
	 */
	@Expose(deserialize = true, serialize = false)
	@DatabaseField(canBeNull = true)
	public Long auto_decline_period = null;

	/*
	 * Steps
	 */
	@Expose
	@ForeignCollectionField(eager = true, orderColumnName = "order")
	public Collection<Step> steps;

	/*
	 * Custom Fields
	 */
	@Expose
	@ForeignCollectionField(eager = true, orderColumnName = "order")
	public Collection<CustomField> custom_fields;

	/*
	 * Assets
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<Asset> assets;

	/*
	 * Equipments
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<Equipment> equipments;

	/*
	 * Job Periods
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<JobPeriod> periods;

	/*
	 * Hazards
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<Hazard> hazards;

	/*
	 * Hazard Signatures
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "id")
	@Expose
	public Collection<HazardSignature> hazard_signatures;

	/*
	 * Conditional Logic
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<CustomFieldCondition> conditions;

	/*
	 * Entered Notes
	 */
	@Expose
	@ForeignCollectionField(eager = true, orderAscending = false, orderColumnName = "created_at")
	public Collection<JobNote> notes;

	/*
	 * Depends on
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<JobDependency> depends_on;

	/**
	 * Auto-refreshed foreign row; allInvoiceLineItemQuantitiesCompleted reads its line items.
	 */
	@Expose
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	public Invoice invoice;

	/**
	 * Null means no packaging, and every getPackaging helper then returns 0, "" or false.
	 */
	@Expose
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	public Packaging packaging;

	/*
	 * Custom fields sections
	 */
	@Expose
	@ForeignCollectionField(eager = true)
	public Collection<CustomFieldSection> custom_field_sections;

	/*
	 * Other fields
	 */
	@Expose
	@DatabaseField
	public Long customer_id;

	@Expose
	@DatabaseField
	public Long partner_id;

	@Expose
	@DatabaseField
	public String customer_name;
	@Expose
	@DatabaseField
	public String label_1;
	@Expose
	@DatabaseField
	public String label_2;
	@Expose
	@DatabaseField
	public String label_3;
	/**
	 * Searched at rank 3.
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	public String asset_name;
	/**
	 * A primitive, so it holds 0 when the JSON has no value for it.
	 */
	@Expose
	@DatabaseField(canBeNull = true)
	public long asset_id;

	@Expose
	@DatabaseField
	public Long use_asset_location_step_id;
	@Expose
	@DatabaseField
	public Long parent_job_id;

	/**
	 * Last map camera state, stored on the device only. getLastCameraPosition needs all five
	 * values to be non-null.
	 */
	@DatabaseField(canBeNull = true)
	private Double lastLat = null;
	@DatabaseField(canBeNull = true)
	private Double lastLong = null;
	@DatabaseField(canBeNull = true)
	private Float lastZoom = null;
	@DatabaseField(canBeNull = true)
	private Float lastTilt = null;
	@DatabaseField(canBeNull = true)
	private Float lastBearing = null;
	/**
	 * These id lists are stored as serialized blobs, so the database cannot query by their
	 * contents.
	 */
	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> mobile_worker_ids;
	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> mobile_template_ids;
	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> group_ids;
	@Expose
	@DatabaseField
	public Integer actual_duration;

	/**
	 * getDisplayDuration returns this, unboxed to int, whenever the job is not finished, so it
	 * must be non-null in that case.
	 */
	@Expose
	@DatabaseField
	public Integer planned_duration;

	/**
	 * Device-only value that copyLocalState keeps across server refreshes.
	 */
	@DatabaseField(canBeNull = true)
	public String hazard_declaration = null;

	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> tags;

	/**
	 * Set by clearUpdateIndicators. It separates STATE_NOT_STARTED from STATE_UNSEEN and is
	 * unboxed there, so it must not be null.
	 */
	@DatabaseField
	public Boolean opened = false;

	/**
	 * Marks a server-side change since the user opened the job. copyLocalState sets it and
	 * clearUpdateIndicators clears it.
	 */
	@DatabaseField
	public Boolean updated = false;

	@DatabaseField
	public Boolean seen_in_list = false;

	@Expose
	@DatabaseField
	public boolean is_prototype = false;

	@Expose
	@DatabaseField(canBeNull = true, columnName = "origin_adhoc_contact_id", foreign = true, foreignAutoRefresh = true)
	public AdhocContact origin_adhoc_contact = null;

	@Expose
	@DatabaseField(canBeNull = true, columnName = "destination_adhoc_contact_id", foreign = true, foreignAutoRefresh = true)
	public AdhocContact destination_adhoc_contact = null;

	@Expose
	@DatabaseField(canBeNull = true, columnName = "adhoc_contact_id", foreign = true, foreignAutoRefresh = true)
	public AdhocContact adhoc_contact = null;
	/**
	 * getJobType checks this before is_incident.
	 */
	@Expose
	@DatabaseField
	public boolean is_quote;

	@Expose
	@DatabaseField
	public boolean is_incident = false;

	@Expose
	@DatabaseField
	public boolean is_canceled = false;
	@Expose
	@DatabaseField
	public boolean is_paused = false;

	/**
	 * Cached route data. copyLocalState keeps it only while updated_at is unchanged.
	 */
	@DatabaseField(canBeNull = true)
	public String overview_points = null;
	@DatabaseField(canBeNull = true)
	public String directions_error = null;

	/**
	 * canAddHazards also requires that the job has no dependencies.
	 */
	@Expose
	@DatabaseField
	public boolean enable_hazards;

	@Expose
	@DatabaseField
	public boolean is_multicast = false;

	/**
	 * Compared with equals on this field, so it must be non-null whenever isAccepted runs, or
	 * getProgressState reaches the auto-decline check.
	 */
	@Expose
	@DatabaseField
	public String confirmation;

	@Expose
	@DatabaseField(columnName = COLUMN_HAS_ACKNOWLEDGED_HAZARDS)
	@SerializedName(COLUMN_HAS_ACKNOWLEDGED_HAZARDS)
	public boolean hasAcknowledgedHazards;

	/**
	 * A finished job, meaning no step has a null completed_at, reports seconds from the first
	 * step's completion to the last completed step's. Each value is divided by 1000 before
	 * subtracting: 10_000_500 and 10_090_200 give 10000 and 10090, so the result is 90. With no
	 * steps, both lookups return null and planned_duration is used.
	 */
	public int getDisplayDuration() {
		if (getFirstUncompletedStep() == null) {
			// Job has been completed. Last step determines duration
			Step lastStep = getLastCompleteStep();
			if (lastStep != null) {
				return (int) (lastStep.getCompletedAtLong() / 1000
						- steps.iterator().next().getCompletedAtLong() / 1000);
			}
		}
		return planned_duration;
	}

	/**
	 * Any exception, such as an empty or null steps collection, falls back to cell_point_date, the
	 * same as an uncompleted first step.
	 */
	public Date getDisplayStartTime() {
		try {
			Step firstStep = steps.iterator().next();
			if (firstStep != null && firstStep.isCompleted()) {
				return firstStep.completed_at;
			} else {
				return cell_point_date;
			}
		} catch (Exception e) {
			return cell_point_date;
		}
	}

	/**
	 * Stops at the first incomplete step, so it returns the end of the leading run of completed
	 * steps. For done, done, open, done it returns the second step. It returns null when the first
	 * step is open or there are no steps.
	 */
	public Step getLastCompleteStep() {
		Step lastCompleteStep = null;
		for (Step step : steps) {
			if (step.isCompleted()) {
				lastCompleteStep = step;
			} else {
				break;
			}
		}
		return lastCompleteStep;
	}

    /**
     * The last step in iteration order, or null when there are no steps.
     */
    public Step getLastStep()
    {
        Step last = null;
        for (Step step:steps) {
            last = step;
        }
        return last;
    }

    /**
     * Queries the database on every call for StepCompletion rows with this job's id. Any row
     * inside its stand-down time blocks the job. A failed query is logged and reported as not
     * blocked.
     */
    public boolean hasBlockedStepCompletion()
    {
        try {
            for (StepCompletion completion:((StepCompletionDao) Daos.get(StepCompletion.class)).queryForEq("job_id",_id))
            {
                if (completion.isWithinStandDownTime()) {
                    return true;
                }
            }
        } catch (Exception e) {
            VWLog.e("StepCompletion","Error fetching StepCompletions",e);
        }
        return false;
    }

	/**
	 * Each iterator() call starts afresh, so next() here reads the first step. The job counts as
	 * started once that step is completed.
	 */
	public boolean isStarted() {
		if (steps.iterator().hasNext()) {
			return steps.iterator().next().isCompleted();
		} else {
			return false;
		}
	}

	/**
	 * The window is open at both ends. At 10:00, a start of 10:14 is true, while 10:15 or 9:59 is
	 * false, and a null start is false.
	 */
	public boolean isWithinFifteenMinutes() {
		Calendar calendarNow = Calendar.getInstance();
		Date now = new Date();
		calendarNow.setTime(now);
		calendarNow.add(Calendar.MINUTE, 15);
		Date fifteenFromNow = calendarNow.getTime();
		Date startDate = this.planned_start_at;
		return startDate != null && startDate.before(fifteenFromNow) && startDate.after(now);
	}

	/**
	 * ORMLite and Gson build instances through this no-argument constructor.
	 */
	public Job() {
	}

	/**
	 * depends_on must be non-null here.
	 */
	public boolean canAddHazards() {
		return enable_hazards && this.depends_on.size() == 0;
	}

	/**
	 * steps and custom_fields must be non-null, because their sizes are read directly; the
	 * sections count is null-safe.
	 */
	@Override
	public String toString() {
		return String
				.format("[Job %d: paused=%b cell_point_date=%s steps=%d fields=%d sections=%d packaging=%s]",
						_id, is_paused, cell_point_date, steps.size(),
						custom_fields.size(), getCustomFieldSectionsCount(),
						hasPackaging() ? "yes" : "no");
	}

	/**
	 * Also serves as the search title.
	 */
	public String getCustomerString() {

		if (customer_name == null) {
			return "No Customer";
		}
		return customer_name;
	}

	/**
	 * Counts only the leading run of completed steps. For done, done, open, done this gives 2,
	 * while getRemainingSteps gives 1.
	 */
	public int getCompletedStepCount() {
		int count = 0;
		for (Step s : steps) {
			if (s.isCompleted()) {
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	public int getStepCount() {
		return steps.size();
	}

	/**
	 * Null if there are no steps or the last step has no completion time.
	 */
	public Date getLastStepCompletedAt() {
		Step last = getLastStep();
		return (last != null) ? last.completed_at : null;
	}

	/**
	 * Returns a status indicating how the job has progressed as
	 * STATE_NOT_ACCEPTED Meaning that auto_decline_period is set STATE_NOT_STARTED
	 * Meaning that the job is ready to be started STATE_COMPLETED Meaning that
	 * the job is complete
	 */
	public int getProgressState() {

		// Sorts a copy by Step's natural order instead of relying on the collection's iteration
		// order; the stored collection is left untouched.
		List<Step> tmp = new ArrayList<Step>(steps);
		Collections.sort(tmp);
		if (tmp.isEmpty() || tmp.get(0).isCompleted() != true) // regardless of confirmation if
												// first step is complete then
												// its running
		{
			// The decline check comes before the opened check, so an unconfirmed job with an
			// auto-decline period is NOT_ACCEPTED even after it was opened.
			if (this.auto_decline_period != null && !confirmation.equals(CONFIRMATION_STATE_ACCEPTED)) {
				return STATE_NOT_ACCEPTED;
			}

			if (this.opened) {
				return STATE_NOT_STARTED;
			}
			return STATE_UNSEEN;
		} else {
			// The first step is completed here, so the last sorted step alone decides between
			// completed and started.
			Step lastStep = tmp.get(tmp.size() - 1);
			if (lastStep.isCompleted()) {
				return STATE_COMPLETED;
			} else {
				return STATE_STARTED;
			}
		}
	}

	/**
	 * Returns "" rather than null when no step has an address.
	 */
	public String getFirstAddress() {
		for (Step step : steps) {
			if (step.formatted_address != null) {
				return step.formatted_address;
			}
		}

		return "";
	}

	/**
	 * True when the planned start falls on the current day by the device's clock and time zone.
	 */
	public boolean isToday() {
		if (this.planned_start_at != null) {
			return DateUtils.isToday(this.planned_start_at.getTime());
		}

		return false;
	}
	
	public boolean isAccepted () {
		return confirmation.equals(CONFIRMATION_STATE_ACCEPTED);
	}
	
	/**
	 * Uses the first step, in iteration order, whose hasLocation is true; returns null if there is
	 * none.
	 */
	public LocationAttributes getFirstGeocodedLocation() {
		for (Step step : steps) {
			if (step.hasLocation()) {
				return new LocationAttributes(step.latitude, step.longitude,
						step.formatted_address);
			}
		}
		return null;
	}

	/**
	 * All or nothing: a single missing value yields null rather than a partial position.
	 */
	public CameraPosition getLastCameraPosition() {
		if (this.lastLat != null && this.lastLong != null
				&& this.lastZoom != null && this.lastTilt != null
				&& this.lastBearing != null) {

			return new CameraPosition(new LatLng(this.lastLat, this.lastLong),
					this.lastZoom, this.lastTilt, this.lastBearing);
		} else {
			return null;
		}
	}

	/**
	 * Null clears all five values together, which keeps them consistent with
	 * getLastCameraPosition.
	 */
	public void setLastCameraPosition(CameraPosition position) {
		if (position == null) {
			this.lastLat = null;
			this.lastLong = null;
			this.lastTilt = null;
			this.lastZoom = null;
			this.lastBearing = null;

			return;
		}

		this.lastLat = position.target.latitude;
		this.lastLong = position.target.longitude;
		this.lastZoom = position.zoom;
		this.lastTilt = position.tilt;
		this.lastBearing = position.bearing;
	}

	/**
	 * Tests completed_at directly rather than isCompleted.
	 */
	public Step getFirstUncompletedStep() {
		for (Step step : steps) {
			if (step.completed_at == null) {
				return step;
			}
		}
		return null;
	}

	/**
	 * For a null collection it returns a new empty list, so additions to that list do not reach
	 * the job.
	 */
	public Collection<CustomField> getCustom_fields() {
        if (custom_fields == null) {
            return new ArrayList<CustomField>();
        } else {
            return custom_fields;
        }
	}

	/**
	 * Replaces the collection with the plain query result for rows whose job_id is this job's id.
	 * On SQLException the previous collection stays in place.
	 */
	public void refreshCustomFields() {
	    try
        {
            CustomFieldDao dao = (CustomFieldDao) Daos.get(CustomField.class);
            QueryBuilder<CustomField, Long> b = dao.queryBuilder();
            b.where().eq("job_id", this.getId());
            Collection<CustomField> fields = dao.query(b.prepare());
            custom_fields = fields;
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts fields whose hidden flag is false; a null collection gives 0.
     */
    public int getDisplayableCustomFieldCount()
    {
        if (custom_fields == null)
        {
            return 0;
        }

        int count = 0;
        for (CustomField field:custom_fields)
        {
            count += (field.hidden)?0:1;
        }
        return count;
    }

	/**
	 * Unlike getActualEndAt, this does not check steps for null.
	 */
	public Date getActualStartAt() {
		if (steps.isEmpty())
			return null;

		Step step = steps.iterator().next();

		if (step != null && step.completed_at != null) {
			return step.completed_at;
		} else {
			return null;
		}
	}

	/**
	 * Takes the last element of the iteration-order array; null when that step has no completion
	 * time.
	 */
	public Date getActualEndAt() {
		if (steps == null || steps.isEmpty())
			return null;

		Step step = (Step) steps.toArray()[steps.size() - 1];

		if (step != null && step.completed_at != null) {
			return step.completed_at;
		} else {
			return null;
		}
	}

	/**
	 * The validator cache is rebuilt from this job before any field is checked. The first invalid
	 * field ends the scan, and with no fields the result is true.
	 */
	public boolean requiredCustomFieldsHaveBeenCompleted() {
        ConditionalLogicValidator.buildCache(this);
		for (CustomField field : getCustom_fields()) {
			if (!field.isValid()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * No invoice or no line items counts as complete; any line with a null actual_quantity fails.
	 */
	public boolean allInvoiceLineItemQuantitiesCompleted() {
        ConditionalLogicValidator.buildCache(this);
		if (invoice != null && invoice.line_items != null) {
			for (LineItem line_item : invoice.line_items) {
                
				if (line_item.actual_quantity == null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Counts completed steps anywhere in the list: done, open, done, done gives 4 - 3 = 1. A null
	 * steps collection gives 0.
	 */
	public int getRemainingSteps() {
		if (steps == null)
			return 0;

		int count = 0;

		for (Step step : steps) {
			if (step.isCompleted()) {
				count++;
			}
		}

		return steps.size() - count;
	}

	/**
	 * Manual acknowledgement is needed unless at least one signature has the permission
	 * "required". With no signatures the result is always true. For permissions "optional" and
	 * "required" the result is false.
	 */
	public boolean needsManualHazardAcknowledgement() {
		boolean needsManualHazardAcknowledgement = true;
		for (HazardSignature signature : hazard_signatures) {
			if (signature.permission != null && signature.permission.equals("required")) {
                needsManualHazardAcknowledgement = false;
            }
		}

		return (hazard_signatures.size() == 0) || needsManualHazardAcknowledgement;
	}
	
	/**
	 * True for an empty or null steps collection as well, because getRemainingSteps returns 0
	 * then.
	 */
	public boolean isCompleted()
	{
		return (getRemainingSteps() == 0);
	}

	/**
	 * Picks the period with the latest started_at. A pick whose started_at is null is replaced by
	 * the next period. For [null, 9:00] the result is the 9:00 period; for [9:00, null, 8:00] it
	 * stays the 9:00 period.
	 */
	public JobPeriod getLastPeriod() {
		JobPeriod lastPeriod = null;

		if (periods != null && !periods.isEmpty()) {
			for (JobPeriod period : periods) {
				VWLog.i(TAG, "Period: " + period);
				if (lastPeriod == null
						|| lastPeriod.started_at == null
						|| (period.started_at != null && lastPeriod.started_at
								.before(period.started_at))) {
					lastPeriod = period;
				}
			}

			VWLog.i(TAG, "Last period: " + lastPeriod);
		}

		return lastPeriod;
	}

	/**
	 * A null term gives no result, and "" matches every job at rank 0. Otherwise the lowercased
	 * term is tried against fields in a fixed order, and the first hit returns a lower rank for an
	 * earlier field. For example, "acme" that misses the ids and name but hits the customer "ACME
	 * Ltd" returns rank 2.
	 */
	@Override
	public SearchResult getSearchResult(String searchTerm) {
		
		if (searchTerm == null)
			return null;
		
		if ("".equals(searchTerm)) {
			return new SearchResult(this, this.template_name, 0);
		}
		
		searchTerm = searchTerm.toLowerCase();
		
		// _id is unboxed here, so it must be non-null.
		if (Long.toString(this._id).toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("ID", Long.toString(this._id)), 0);
		
		if (this.display_id != null && this.display_id.toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("ID", this.display_id), 0);
		
		if (this.template_name != null && this.template_name.toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("Name", this.template_name), 1);
		
		if (this.customer_name != null && this.customer_name.toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("Customer", this.customer_name), 2);
		
		if (this.asset_name != null && this.asset_name.toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("Asset", this.asset_name), 3);

        // Steps and custom fields receive the already-lowercased term.
        for (Step s: this.steps) {
            if (s.matchesSearchTerm(searchTerm)) {
                return new SearchResult(this, buildSnippet("Step", s.name), 4);
            }
        }
		
		for (CustomField cf: this.custom_fields) {
			if (cf.matchesSearchTerm(searchTerm)) {
				return new SearchResult(this, buildSnippet("Field", cf.label), 5);
			}
		}
		
		if (this.getFirstAddress() != null && this.getFirstAddress().toLowerCase().contains(searchTerm))
			return new SearchResult(this, buildSnippet("Address", this.getFirstAddress()), 6);
		
		return null;
		
	}

	@Override
	public long getSearchId() {
		return this._id;
	}

	/**
	 * Three lines: the matched key and value, then the template name and the display id. A null
	 * value appears as "null".
	 */
	private String buildSnippet(String key, String value) {
		return key + ": " + value + "\n" + 
			   this.template_name + "\n" +
			   this.display_id;
	}
	
	@Override
	public String getSearchTitle() {
		return this.getCustomerString();
	}

    /**
     * Carries the device-only state of the stored copy (oldJob, null for a new job) over to this
     * copy fetched from the server: the map position, the opened, seen and declaration state, and
     * the route cache while the job is unchanged. A job that changed on the server since the user
     * opened it is flagged as updated.
     */
    public void copyLocalState(Job oldJob) {
        if (oldJob == null) {
            return;
        }
        this.lastLat = oldJob.lastLat;
        this.lastLong = oldJob.lastLong;
        this.lastZoom = oldJob.lastZoom;
        this.lastTilt = oldJob.lastTilt;
        this.lastBearing = oldJob.lastBearing;
        this.hazard_declaration = oldJob.hazard_declaration;
        this.opened = oldJob.opened;
        this.seen_in_list = oldJob.seen_in_list;

        // Both values null counts as unchanged. Null to a date, or a date to null, counts as
        // changed.
        boolean changed = oldJob.updated_at == null
                ? updated_at != null : !oldJob.updated_at.equals(updated_at);
        if (changed) {
            // A change raises the flag only if it was already raised or the user had opened the
            // job. A job never opened is not flagged.
            this.updated = Boolean.TRUE.equals(oldJob.updated) || Boolean.TRUE.equals(oldJob.opened);
        } else {
            // The route cache is reused only when the job is unchanged. Otherwise it stays as it
            // is on this copy.
            this.updated = oldJob.updated;
            this.overview_points = oldJob.overview_points;
            this.directions_error = oldJob.directions_error;
        }
    }

    /**
     * After this, a later server change sets updated again through copyLocalState.
     */
    public void clearUpdateIndicators()
    {
        this.opened = true;
        this.updated = false;
    }

    @Override
    public Date getOrderingDate()
    {
        return cell_point_date;
    }

    @Override
    public Long getId()
    {
        return _id;
    }

    /**
     * hazards must be non-null.
     */
    public int getHazardsCount()
    {
        return hazards.size();
    }

    /**
     * is_quote is checked first, so a job that is both a quote and an incident reports
     * STATE_UNSEEN.
     */
    public int getJobType()
    {
        if  (is_quote) {
            return STATE_UNSEEN;
        }

        if (is_incident) {
            return STATE_COMPLETED;
        }

        return STATE_NOT_STARTED;
    }

    public int getNotesCount()
    {
        return notes.size();
    }

    /**
     * Items with a null ordering date sort after dated ones, and two undated items compare equal.
     * Otherwise the earlier date comes first.
     */
    @Override
    public int compareTo(JobListItem another)
    {
        if (getOrderingDate() == null) {
            if (another.getOrderingDate() == null) {
                return 0;
            }
            return 1;
        }
        if (another.getOrderingDate() == null) {
            return -1;
        }
        return this.getOrderingDate().compareTo(another.getOrderingDate());
    }

    public boolean hasUnmetDependencies() {
		if (depends_on == null) {
			return false;
		}
		for (JobDependency d:depends_on) {
			if (!d.is_complete) {
				return true;
			}
		}

		return false;
	}

    /**
     * Returns a new list each call, empty when depends_on is null.
     */
    public List<JobDependency> getUnmetDependencies() {
		List<JobDependency> unmetDependencies = new ArrayList<JobDependency>();
		if (depends_on != null) {
			for (JobDependency d:depends_on) {
				if (!d.is_complete) {
					unmetDependencies.add(d);
				}
			}
		}
		return unmetDependencies;
	}

	public boolean hasPackaging() {
		return (this.packaging != null);
	}

	public Packaging getPackaging() {
		return this.packaging;
	}

	public Collection<CustomFieldSection> getCustomFieldSections() {
		if ( this.custom_field_sections == null ) {
			return new ArrayList<CustomFieldSection>();
		} else {
			return custom_field_sections;
		}
	}

	public int getCustomFieldSectionsCount() {
		if (this.custom_field_sections != null) {
			return this.custom_field_sections.size();
		} else {
			return 0;
		}
	}

	public boolean hasCustomFieldSections() {
		return (this.getCustomFieldSectionsCount() > 0);
	}

	/**
	 * Converts the packaging total to a Double; 0 when there is no packaging.
	 */
	public Double getPackagingTotal() {
		if (hasPackaging()) {
			return this.packaging.getTotal().doubleValue();
		} else {
			return 0d;
		}
	}

	public String getPackagingDescription() {
		if (hasPackaging()) {
			return this.packaging.getDescription();
		} else {
			return "";
		}
	}

	public int getPackagingProductLinesCount() {
		if ( hasPackaging() ) {
			return this.packaging.getProductLinesCount();
		} else {
			return 0;
		}
	}

	public int getPackagingLinesCount() {
		if ( hasPackaging() ) {
			return this.packaging.getPackagingLinesCount();
		} else {
			return 0;
		}
	}

	/**
	 * False when there is no packaging or no packaging lines; true as soon as any line has
	 * dangerous goods.
	 */
	public boolean hasPackagingWithDangerousGoods() {
		if ( hasPackaging() ) {
			if ( this.packaging.packaging_lines == null ) {
				return false;
			} else {
				for ( PackagingLine packagingLine: this.packaging.packaging_lines ) {
					if ( packagingLine.hasDangerousGoods() ) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
