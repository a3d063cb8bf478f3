/*
 * Owns the app's single SQLite database for the ORMLite models listed in modelClasses. Tables are
 * created on first open, and on any version change, up or down, every table is dropped and
 * re-created, so no local rows, pending updates included, survive a schema version change. Each
 * time onCreate runs it also empties the cache held by VworkServiceInstance. The static helpers
 * read through Daos, which takes DAOs from this helper's connection source, and they turn failures
 * into zero, empty or false results instead of exceptions.
 */
package com.drabelia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.drabelia.android.AppConfig;
import com.drabelia.android.db.dao.StepCompletionDao;
import com.drabelia.android.model.AdhocContact;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.model.CannedResponse;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.CustomFieldSection;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.DangerousGood;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.model.Equipment;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardCustomFieldUpdate;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardFieldUpdate;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.HazardSignatureUpdate;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobDependency;
import com.drabelia.android.model.JobEvent;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.JobNoteUpdate;
import com.drabelia.android.model.JobPeriod;
import com.drabelia.android.model.JobUpdate;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.LineItemUpdate;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.MessagingContact;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewCustomer;
import com.drabelia.android.model.NewHazard;
import com.drabelia.android.model.NewHazardField;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.NewStep;
import com.drabelia.android.model.Packaging;
import com.drabelia.android.model.PackagingLine;
import com.drabelia.android.model.Partner;
import com.drabelia.android.model.Pricebook;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.model.ProductLine;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.Tag;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DB extends OrmLiteSqliteOpenHelper {
    public static final String TAG = "vwork.DB";
    private static final String DATABASE_NAME = "drabelia.db";

    private static DB instance;

    /**
     * Uses the application context so the singleton never holds on to an Activity or another
     * short-lived context.
     */
    public static DB get(Context context) {
        if (instance == null) {
            instance = new DB(context.getApplicationContext());
        }
        return instance;
    }

    private DB(Context context) {
        super(context, DATABASE_NAME, null, AppConfig.DATABASE_VERSION);
    }

    /**
     * A model class absent from this array gets no table from onCreate and is left alone by the
     * drop and clear loops.
     */
    private static final Class[] modelClasses = new Class[] {
            Job.class,
            Step.class,
            CustomField.class,
            StepCompletion.class,
            ProofOfDelivery.class,
            Beacon.class,
            Customer.class,
            JobUpdate.class,
            ProofOfDeliveryUpdate.class,
            EmailUpdate.class,
            ImageCustomFieldUpdate.class,
            CustomFieldUpdate.class,
            NewJob.class,
            NewStep.class,
            NewCustomField.class,
            NewCustomer.class,
            Message.class,
            Worker.class,
            LineItem.class,
            LineItemUpdate.class,
            Invoice.class,
            InvoiceUpdate.class,
            Pricebook.class,
            PricebookItem.class,
            SyncActivityEntry.class,
            Group.class,
            MessagingThread.class,
            MessagingMessage.class,
            Partner.class,
            MessagingContact.class,
            JobEvent.class,
            JobPeriod.class,
            ShiftStateUpdate.class,
            Hazard.class,
            HazardField.class,
            HazardUpdate.class,
            HazardFieldUpdate.class,
            HazardSignature.class,
            HazardSignatureUpdate.class,
            HazardCustomFieldUpdate.class,
            NewHazard.class,
            NewHazardField.class,
            Tag.class,
            WorkerTagging.class,
            JobNote.class,
            JobNoteUpdate.class,
            JobDependency.class,
            CannedResponse.class,
            Asset.class,
            CustomFieldCondition.class,
            Equipment.class,
            Packaging.class,
            ProductLine.class,
            PackagingLine.class,
            DangerousGood.class,
            CustomFieldSection.class,
            AdhocContact.class
    };

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // An IOException while emptying the cache is only printed, so table creation still goes
        // ahead.
        try {
            VworkServiceInstance.getCache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (Class clz : modelClasses) {
            boolean clearSpecial = false;

            // TableUtils works through the connection source. Saving a special connection that
            // wraps sqLiteDatabase makes it use the database handle passed to this callback, and
            // an already registered one is reused as is.
            DatabaseConnection conn = connectionSource.getSpecialConnection("default");
            if (conn == null) {
                // clearSpecial marks that the connection was saved here, so the finally block
                // removes only a connection this loop added.
                clearSpecial = true;
                conn = new AndroidDatabaseConnection(sqLiteDatabase, true);
                try {
                    connectionSource.saveSpecialConnection(conn);
                } catch (SQLException e) {
                    throw new IllegalStateException(
                            "Could not save special connection", e);
                }
            }

            try {
                // A failure for one table is logged and the loop moves on, so the database can
                // open with some tables missing.
                TableUtils.createTable(connectionSource, clz);
            } catch (SQLException e) {
                VWLog.e(DB.class.getName(), "Can't create table", e);
            } finally {
                if (clearSpecial) {
                    connectionSource.clearSpecialConnection(conn);
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            VworkServiceInstance.getCache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (Class clz : modelClasses) {
            boolean clearSpecial = false;
            // onDowngrade has no ConnectionSource parameter, so this uses the helper's
            // connectionSource field. Unlike onCreate, clearSpecial is set only after the save
            // succeeds.
            DatabaseConnection conn = connectionSource.getSpecialConnection("default");
            if (conn == null) {
                conn = new AndroidDatabaseConnection(db, true);
                try {
                    connectionSource.saveSpecialConnection(conn);
                    clearSpecial = true;
                } catch (SQLException e) {
                    throw new IllegalStateException(
                            "Could not save special connection", e);
                }
            }

            try {
                // With ignoreErrors set to true, a missing table does not stop the drop. Other
                // failures are logged, and the remaining tables are still dropped.
                TableUtils.dropTable(connectionSource, clz, true);
            } catch (SQLException e) {
                VWLog.e(DB.class.getName(), "Can't drop table", e);
            } finally {
                if (clearSpecial) {
                    connectionSource.clearSpecialConnection(conn);
                }
            }
        }

        // Re-creates every table. onCreate empties the cache again, so a downgrade evicts it
        // twice.
        onCreate(db, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            for (Class clz : modelClasses) {
                TableUtils.dropTable(connectionSource, clz, true);
            }
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            VWLog.e(DB.class.getName(), "Can't drop databases", e);
            // A failure here is rethrown, so opening the database fails, unlike a failure in
            // onCreate, which is logged and skipped.
            throw new RuntimeException(e);
        }
    }

    public void truncateAll(Context ctx) {
        try {
            for (Class clz : modelClasses) {
                // Deletes rows but keeps the tables. The try wraps the whole loop, so the first
                // SQLException stops it and every later table keeps its rows.
                TableUtils.clearTable(instance.getConnectionSource(), clz);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the row counts of thirteen tables, then subtracts the step completions still within
     * their stand-down time. Example: 5 StepCompletion rows, 2 of them in stand-down, plus 3
     * JobUpdate rows and nothing else gives 5 + 3 - 2 = 6.
     */
    public static long countPendingUpdates(Context ctx) {
        try {
            long counter = 0;
            long stepCompletionCount = Daos.get(StepCompletion.class).countOf();
            counter += stepCompletionCount;

            long podUpdateCount = Daos.get(ProofOfDeliveryUpdate.class).countOf();
            counter += podUpdateCount;

            long customFieldUpdateCount = Daos.get(CustomFieldUpdate.class).countOf();
            counter += customFieldUpdateCount;

            long imageCustomFieldUpdateCount = Daos.get(ImageCustomFieldUpdate.class).countOf();
            counter += imageCustomFieldUpdateCount;

            long jobUpdateCount = Daos.get(JobUpdate.class).countOf();
            counter += jobUpdateCount;

            long emailUpdateCount = Daos.get(EmailUpdate.class).countOf();
            counter += emailUpdateCount;

            long newJobCount = Daos.get(NewJob.class).countOf();
            counter += newJobCount;

            long invoiceUpdateCount = Daos.get(InvoiceUpdate.class).countOf();
            counter += invoiceUpdateCount;

            long lineItemUpdateCount = Daos.get(LineItemUpdate.class).countOf();
            counter += lineItemUpdateCount;

            long jobEventCount = Daos.get(JobEvent.class).countOf();
            counter += jobEventCount;

            long shiftStateUpdateCount = Daos.get(ShiftStateUpdate.class).countOf();
            counter += shiftStateUpdateCount;

            long hazardUpdateCount = Daos.get(HazardUpdate.class).countOf();
            counter += hazardUpdateCount;

            long jobNoteUpdateCount = Daos.get(JobNoteUpdate.class).countOf();
            counter += jobNoteUpdateCount;

            // countStandDownUpdates returns 0 on its own failure, so an error there leaves the
            // total unreduced rather than reaching the catch below.
            long standDownCount = countStandDownUpdates(ctx);
            counter -= standDownCount;

            return counter;
        } catch (Exception e) {
            VWLog.e("vwork.DB", "error reading pending updates");
            return 0L;
        }
    }

    public static long countStandDownUpdates(Context ctx) {
        try {
            long counter = 0;
            // The result of Daos.get is cast to StepCompletionDao, so this relies on the DAO for
            // StepCompletion being of that type. A ClassCastException would be caught below and
            // give 0.
            StepCompletionDao dao = Daos.get(StepCompletion.class);

            // Loads every StepCompletion row and tests each one in memory, because stand-down is
            // decided by a model method rather than by a query condition.
            for (StepCompletion sc: dao.queryForAll()) {
                if (sc.isWithinStandDownTime()) {
                    counter += 1;
                }
            }
            return counter;
        } catch (Exception e) {
            VWLog.e("StepCompletion", "Error counting stand-down updates", e);
            return 0L;
        }
    }

    @Override
    public void close() {
        super.close();
    }

    public static List<ProofOfDelivery> podsForJob(Context ctx, long jobId) {
        try {
            QueryBuilder<ProofOfDelivery, Long> queryBuilder = Daos.get(ProofOfDelivery.class).queryBuilder();
            // job_id is a column name rather than a Java field name, so it must match
            // ProofOfDelivery's table mapping.
            queryBuilder.where().eq("job_id", jobId);
            PreparedQuery<ProofOfDelivery> preparedQuery = queryBuilder.prepare();
            List<ProofOfDelivery> results = Daos.get(ProofOfDelivery.class).query(preparedQuery);
            // A null result and an SQLException both become an empty list, so callers cannot tell
            // a failed read from a job with no proofs of delivery.
            if (results == null) {
                return new ArrayList<>();
            } else {
                return results;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static boolean jobExists(Context ctx, Long jobId) {
        try {
            Dao<Job, Long> jobDao = Daos.get(Job.class);
            // Returns false on SQLException as well as when the row is absent.
            return jobDao.idExists(jobId);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void markAllJobsSeenInList(Context ctx) {
        try {
            // The raw statement updates every row in one call and bypasses the Job mapping, so it
            // depends on the table being named jobs and the column seen_in_list.
            Daos.get(Job.class).updateRaw("UPDATE jobs SET seen_in_list = 't'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean jobIsNotDeclined(Context ctx, Long jobId) {
        try {
            Dao<Job, Long> jobDao = Daos.get(Job.class);
            QueryBuilder<Job, Long> queryBuilder = jobDao.queryBuilder();
            // setCountOf turns the prepared query into a count query, which countOf(PreparedQuery)
            // requires.
            queryBuilder.setCountOf(true);
            // Under SQL comparison rules a NULL confirmation fails the not-equal test, so a job
            // with no confirmation value is excluded just like a declined or missing job.
            queryBuilder.where().idEq(jobId).and().ne("confirmation", "declined");

            // True only when the job exists and its confirmation is a value other than declined.
            // An SQLException also yields false.
            return Daos.get(Job.class).countOf(queryBuilder.prepare()) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
