/*
 * Saves a Job and everything attached to it through ORMLite DAOs. updateOrSaveJob writes the job
 * row first, then calls one writer per child collection, then saves the job again. Most writers
 * link each child to the job and call createOrUpdate. The notes, signatures, dependencies,
 * conditions and hazards writers then delete this job's stored rows whose uuid or id is not in the
 * incoming list. writePeriods instead deletes all of the job's periods and recreates them. Steps
 * and equipment are only added or updated.
 */
package com.drabelia.android.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.db.dao.CustomFieldConditionDao;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.db.dao.EquipmentDao;
import com.drabelia.android.db.dao.HazardDao;
import com.drabelia.android.db.dao.HazardFieldDao;
import com.drabelia.android.db.dao.HazardSignatureDao;
import com.drabelia.android.db.dao.InvoiceDao;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.db.dao.JobDependencyDao;
import com.drabelia.android.db.dao.JobNoteDao;
import com.drabelia.android.db.dao.LineItemDao;
import com.drabelia.android.db.dao.StepDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Equipment;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobDependency;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.JobPeriod;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.Step;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobWriter {

  public static final String TAG = "vwork.JobWriter";

  /**
   * CREATED and UPDATED mirror the status of the first job write. UNKNOWN is returned when an
   * SQLException was caught or that status was neither.
   */
  public enum CreateOrUpdateResult {
    CREATED,
    UPDATED,
    UNKNOWN,
  }

  /**
   * A SQLException from any writer skips the remaining writers and yields UNKNOWN. Children
   * written before the failure stay stored, because no transaction is opened here.
   */
  public static CreateOrUpdateResult updateOrSaveJob(Job job, Context context) {
    try {
      InvoiceDao invoiceDao = (InvoiceDao) Daos.get(Invoice.class);
      LineItemDao lineItemDao = (LineItemDao) Daos.get(LineItem.class);
      JobDao jobDao = (JobDao) Daos.get(Job.class);
      // Persist all sub-objects
      StepDao stepDao = (StepDao) Daos.get(Step.class);
      CustomFieldDao customFieldDao = (CustomFieldDao) Daos.get(CustomField.class);
      // The job row must exist before the child writers run, since their deletes filter on job_id
      // equal to job._id.
      Dao.CreateOrUpdateStatus createOrUpdateStatus = jobDao.createOrUpdate(job);
      writeSteps(job, stepDao);
      writeCustomFields(job, customFieldDao, context);
      writePeriods(job, Daos.get(JobPeriod.class));
      writeHazards(job);
      writeNotes(job);
      writeEquipments(job);
      writeHazardSignatures(job);
      writeDependencies(job);
      writeCustomFieldConditions(job);
      // The invoice is written last and only when present. writeInvoice can replace job.invoice,
      // and the following update then stores that link.
      if (job.invoice != null)
        writeInvoice(job, invoiceDao, lineItemDao);

      // Save the job again once its children have been written.
      jobDao.update(job);

      // The result comes from the first createOrUpdate, so a new job reports CREATED even though
      // it was updated again above.
      if (createOrUpdateStatus.isCreated())  return CreateOrUpdateResult.CREATED;
      if (createOrUpdateStatus.isUpdated())  return CreateOrUpdateResult.UPDATED;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return CreateOrUpdateResult.UNKNOWN;
  }

  /**
   * Matches the stored invoice by remoteId. A match gets the incoming values copied onto it, and
   * its line items are not touched. With no match, the incoming invoice is created along with each
   * of its line items.
   */
  private static void writeInvoice(Job job, InvoiceDao invoiceDao, LineItemDao lineItemDao) throws SQLException {
    Invoice serverInvoice = job.invoice;
    Invoice existingRecord = null;
    try {
      QueryBuilder<Invoice,Long> queryBuilder = invoiceDao.queryBuilder();
      // The stored invoice is found by remoteId, not by its primary key. If this query fails, the
      // failure is passed on to the caller.
      queryBuilder.where().eq("remoteId", serverInvoice.remoteId);
      List<Invoice> invoices = invoiceDao.query(queryBuilder.prepare());
      // If several rows share the remoteId, only the first one returned is used.
      if (invoices.size() > 0) {
        existingRecord = invoices.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      throw e;
    }
    if (existingRecord != null) {
      existingRecord.updateFieldsFrom(serverInvoice);
      // Copy the primary key of the stored record.
      serverInvoice.id = existingRecord.id;
      invoiceDao.update(existingRecord);
    }
    else {
      VWLog.i(TAG, "Writing ServerInvoice pricebook_ids: " + (serverInvoice == null ? "invoice is null" : serverInvoice.pricebook_ids));
      Invoice invoice = serverInvoice;
      invoiceDao.create(invoice);
      job.invoice = invoice;
      // Each line item gets its invoice link before it is created, so it is stored under the new
      // invoice row.
      for (LineItem li : serverInvoice.line_items) {
        li.invoice = invoice;
        lineItemDao.create(li);
      }
    }
  }

  /**
   * A null steps list writes nothing. Stored steps missing from the list are kept, because no
   * delete follows.
   */
  private static void writeSteps(Job job, StepDao stepDao) throws SQLException {
    if (job.steps != null) {
      for (Step step : job.steps) {
        step.job = job;
        stepDao.createOrUpdate(step);
      }
    }
  }

  /**
   * A null hazards list returns before anything is deleted. Otherwise each hazard's fields and
   * custom fields are saved, then the hazard itself. Stale fields are pruned per hazard, and stale
   * hazards are pruned after the loop.
   */
  private static void writeHazards(final Job job) throws SQLException {
    if (job.hazards == null) return;

    HazardDao hazardDao = (HazardDao) Daos.getStringId(Hazard.class);
    HazardFieldDao hazardFieldDao = (HazardFieldDao) Daos.getStringId(HazardField.class);

    final CustomFieldDao customFieldDao = (CustomFieldDao) Daos.get(CustomField.class);
    final JobDao jobDao = (JobDao) Daos.get(Job.class);

    // Non-prototype hazards of this job that are not in this list are deleted below.
    final Set<String> hazardUuidWhiteList = new HashSet<String>(job.hazards.size());
    for (Hazard hazard : job.hazards) {
      hazardUuidWhiteList.add(hazard.uuid);

      // Non-prototype fields of this hazard that are not in this list are deleted below.
      final Set<String> hazardFieldUuidWhiteList = new HashSet<String>(job.hazards.size());
      for (HazardField hazardField : hazard.fields) {
        hazardField.hazard = hazard;
        // Fields inherit the hazard's prototype flag. The delete below then leaves every field of
        // a prototype hazard in place.
        hazardField.isPrototype = hazard.isPrototype;
        hazardFieldUuidWhiteList.add(hazardField.uuid);
        hazardFieldDao.createOrUpdate(hazardField);
      }

      final Set<String> customFieldUuidWhiteList = new HashSet<String>(job.hazards.size());
      for (CustomField customField : hazard.customFields) {
        customField.hazard = hazard;
        // Custom fields are tracked by id rather than uuid.
        customFieldUuidWhiteList.add(customField.id.toString());
        Dao.CreateOrUpdateStatus status = customFieldDao.createOrUpdate(customField);
        VWLog.i(TAG, "--- STATUS IS %s", status);
      }

      hazard.job = job;

      Dao.CreateOrUpdateStatus status = hazardDao.createOrUpdate(hazard);
      // Reloads the hazard from the database after the write, so its fields reflect the stored
      // row.
      hazardDao.refresh(hazard);

      VWLog.i(TAG, "Updated at %s", status);
      // The job is saved again once for every hazard.
      jobDao.createOrUpdate(job);
      VWLog.i(TAG, "Updated at %s", job);

      // Example: stored non-prototype fields A, B and C, incoming A and C, so only B is deleted.
      DeleteBuilder<HazardField, String> deleter = hazardFieldDao.deleteBuilder();
      Where where = deleter.where();
      where.and(where.eq("hazard_id", hazard.uuid),
        where.eq("is_prototype", false),
        where.notIn("uuid", hazardFieldUuidWhiteList)
      );
      hazardFieldDao.delete(deleter.prepare());
    }

    // Removes this job's non-prototype hazards that were not in the incoming list. Prototype
    // hazards are never deleted here.
    DeleteBuilder<Hazard, String> deleter = hazardDao.deleteBuilder();
    Where where = deleter.where();
    where.and(where.eq("job_id", job._id),
      where.eq("is_prototype", false),
      where.notIn("uuid", hazardUuidWhiteList)
    );
    hazardDao.delete(deleter.prepare());
  }

  /**
   * A null periods list leaves stored periods untouched. A non-null list replaces them entirely,
   * so period ids are not preserved.
   */
  private static void writePeriods(Job job, Dao<JobPeriod, Long> periodDao) throws SQLException {
    if (job.periods != null) {
      // Delete all stored JobPeriods of this job and recreate them
      DeleteBuilder<JobPeriod, Long> deleteBuilder = periodDao.deleteBuilder();
      deleteBuilder.where().eq("job_id", job._id);
      periodDao.delete(deleteBuilder.prepare());
      // Create the JobPeriods
      for (JobPeriod period : job.periods) {
        period.job = job;
        periodDao.create(period);
      }
    }
  }

  /**
   * Unlike steps and hazards, the delete at the end runs whether or not notes is null.
   */
  private static void writeNotes(Job job) throws SQLException {
    Set<String> noteUuidWhiteList = new HashSet<String>();
    JobNoteDao noteDao = (JobNoteDao) Daos.getStringId(JobNote.class);

    if (job.notes != null) {
      for (JobNote note : job.notes) {
        // The job link is what the delete below matches on
        note.job = job;
        // A note's uuid is what keeps its stored row from being deleted below.
        noteUuidWhiteList.add(note.uuid);
        noteDao.createOrUpdate(note);
      }
    }

    DeleteBuilder<JobNote, String> noteDeleter = noteDao.deleteBuilder();
    Where<JobNote, String> where = noteDeleter.where();
    where.and(where.eq("job_id", job._id),
      where.notIn("uuid", noteUuidWhiteList));
    // Deletes this job's notes whose uuid is not in the set.
    noteDao.delete(noteDeleter.prepare());
  }

  /**
   * Each incoming equipment is copied into a fresh object built with setPropertiesFrom using this
   * job, and that copy is what gets stored.
   */
  private static void writeEquipments(Job job) throws SQLException {
    if (job.equipments != null) {
      EquipmentDao equipmentDao = (EquipmentDao) Daos.get(Equipment.class);
      for (Equipment equipment : job.equipments) {
        // Store a copy linked to this job
        Equipment dbEquipment = new Equipment();
        dbEquipment.setPropertiesFrom(equipment, job);
        equipmentDao.createOrUpdate(dbEquipment);
      }
    }
  }

  private static void writeHazardSignatures(Job job) throws SQLException {
    Set<String> signatureUuidWhiteList = new HashSet<String>();
    HazardSignatureDao signatureDao = (HazardSignatureDao) Daos.getStringId(HazardSignature.class);

    if (job.hazard_signatures != null) {
      for (HazardSignature signature : job.hazard_signatures) {
        // The job link is what the delete below matches on
        signature.job = job;
        // A signature without a uuid is still saved but never added to the keep set.
        if (signature.uuid != null) {
          signatureUuidWhiteList.add(signature.uuid);
        }
        signatureDao.createOrUpdate(signature);
      }
    }

    DeleteBuilder<HazardSignature, String> signatureDeleter = signatureDao.deleteBuilder();
    Where<HazardSignature, String> where = signatureDeleter.where();
    where.and(where.eq("job_id", job._id),
      where.notIn("uuid", signatureUuidWhiteList));
    // Deletes this job's signatures whose uuid was not collected above.
    signatureDao.delete(signatureDeleter.prepare());
  }

  /**
   * Dependencies are kept or deleted by id, and the delete runs even when depends_on is null.
   */
  private static void writeDependencies(Job job) throws SQLException {
    Set<Object> dependencyWhitelist = new HashSet<Object>();
    JobDependencyDao dependencyDao = (JobDependencyDao) Daos.getStringId(JobDependency.class);

    if (job.depends_on != null) {
      for (JobDependency dependency : job.depends_on) {
        dependency.job = job;
        dependencyWhitelist.add(dependency.id);
        dependencyDao.createOrUpdate(dependency);
      }
    }

    DeleteBuilder<JobDependency, String> deleteBuilder = dependencyDao.deleteBuilder();
    Where<JobDependency, String> where = deleteBuilder.where();
    where.and(where.eq("job_id", job._id),
      where.notIn("id", dependencyWhitelist));
    dependencyDao.delete(deleteBuilder.prepare());
  }

  /**
   * Works the same way as writeDependencies: conditions are matched by id, saved, and this job's
   * others are deleted.
   */
  private static void writeCustomFieldConditions(Job job) throws SQLException {
    Set<Object> conditionIdWhitelist = new HashSet<Object>();
    CustomFieldConditionDao conditionDao = (CustomFieldConditionDao) Daos.getStringId(CustomFieldCondition.class);

    if (job.conditions != null) {
      for (CustomFieldCondition condition : job.conditions) {
        condition.job = job;
        conditionIdWhitelist.add(condition.id);
        conditionDao.createOrUpdate(condition);
      }
    }

    DeleteBuilder<CustomFieldCondition, String> deleteBuilder = conditionDao.deleteBuilder();
    Where<CustomFieldCondition, String> where = deleteBuilder.where();
    where.and(where.eq("job_id", job._id),
      where.notIn("id", conditionIdWhitelist));
    conditionDao.delete(deleteBuilder.prepare());
  }

  /**
   * Looks up each field by its id. If a stored copy exists, the incoming values are merged onto it
   * and that copy is saved; otherwise the incoming object is saved as is.
   */
  private static void writeCustomFields(Job job, CustomFieldDao customFieldDao, Context context) throws SQLException {
    if (job.getCustom_fields() != null) {
      for (CustomField customField : job.getCustom_fields()) {
        customField.job = job;
        CustomField queryResult = null;
        try {
          // A failed lookup is only logged. queryResult then stays null, so the incoming field is
          // written unchanged.
          queryResult = customFieldDao.queryForSameId(customField);
          if (queryResult != null) {
            // Copy the mutable values onto the stored field
            queryResult.attachment_id = customField.attachment_id;
            queryResult.attachment_type = customField.attachment_type;
            queryResult.value = customField.value;
            queryResult.multiple_values = customField.multiple_values;
            queryResult.has_multiple_values = customField.has_multiple_values;
            queryResult.required = customField.required;

            // Definition attributes such as type, label and pick list are overwritten only for
            // prototype jobs. For other jobs only the value-like attributes above change.
            if (job.is_prototype) {
              queryResult.order = customField.order;
              queryResult.type = customField.type;
              queryResult.hidden = customField.hidden;
              queryResult.label = customField.label;
              queryResult.pick_list_id = customField.pick_list_id;
              queryResult.pick_list_items = customField.pick_list_items;
              queryResult.read_only = customField.read_only;
            }
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
        // When a stored copy was found, that object is saved instead of the incoming one.
        if (queryResult != null) customField = queryResult;
        customFieldDao.createOrUpdate(customField);
      }
    }
  }
}
