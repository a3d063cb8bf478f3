/*
 * Uploads jobs created on the device and removes them from the local queue. send reads every
 * queued NewJob and prepares it by copying step locations, uploading attached images and filling
 * nested customer fields. It then posts the job and deletes the job and its child rows. The queue
 * is re-read until a read finds it empty. At the end, one JobsCreatedEvent carries the number of
 * jobs that left the queue; it is posted early instead if a server error stops the run.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewCustomer;
import com.drabelia.android.model.NewHazard;
import com.drabelia.android.model.NewHazardField;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.NewStep;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.wrapper.IdResponse;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.events.JobsCreatedEvent;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class JobCreateSender extends BaseSender {

	public JobCreateSender(Context context, SyncEvents callbacks) {
		super(context, callbacks);
	}

	@Override
	public void send(float startProgress, float totalProgress) throws SQLException {
		// When job-create sync is disabled, nothing is sent and the queue is left as is.
		if( getPrefs().isCreateJobSyncDisabled() ) {
			return;
		}

		// Counts every job removed from the queue across all passes, including jobs dropped after
		// a 404 or 422.
		int newJobCount = 0;

		CustomFieldFileManager attachmentManager = new CustomFieldFileManager();

		while (true) {
			final List<NewJob> jobList = Daos.get(NewJob.class).queryForAll();
			
			VWLog.i(TAG, "New jobs: " + jobList.size());
			
			for (NewJob job : jobList) {
				boolean dropped = false;
				try {
					for( NewStep step : job.steps_attributes ) {
						step.setLocationAttributes(step.getLocation());
					}

					for( NewCustomField ncf : job.custom_fields_attributes ) {
						// Each custom field's image is looked up as large.jpg inside a folder
						// named by its attachment identifier under the upload directory. A field
						// with no such file keeps its attachment_id unchanged.
						File dir = new File(attachmentManager.getUploadDirectory(), ncf.getAttachmentIdentifier());

						File imageFile = new File(dir, "large.jpg");

						if( imageFile.exists() ) {
							// A failed upload throws RetrofitError into the same catch as the job
							// post.
							IdResponse idResponse = VworkServiceInstance.get().postAttachment(new TypedFile("image/jpeg", imageFile),
									getPrefs().getAccessToken());

							// A null or zero id leaves attachment_id as it was, and the job is
							// still posted.
							if( idResponse != null && idResponse.id != null && idResponse.id != 0L ) {
								ncf.attachment_id = idResponse.id;
							}
						}
					}

					if ( job.customer_attributes != null )
						job.customer_attributes.populateNestedFieldsForJson();
					
					VworkServiceInstance.get().postNewJob(job.getPostBody(), getPrefs().getAccessToken());
				} catch (RetrofitError ex) {
					VWLog.e(TAG, "Send failed", ex);
					
					// Returning here leaves this job and all later ones queued. The next attempt
					// uploads this job's attachments again. A JobsCreatedEvent is posted first for
					// jobs that left the queue earlier in this call.
					if (HttpUtil.is5XX(ex)) {
						// server error, try again later
						if( newJobCount > 0 ) {
							App.bus().post(new JobsCreatedEvent(newJobCount));
						}
						return;
					} else if (HttpUtil.is404or422(ex)) {
						// the request cannot succeed, treat the job as done
						dropped = true;
					} else {
						throw ex;
					}
				}

                // Reached after a successful post or a 404/422 drop. Child rows are deleted before
                // the job row, and hazard fields before their hazard.
                for( NewStep step : job.steps_attributes ) {
                    Daos.get(NewStep.class).delete(step);
                }

                for(NewCustomField ncf : job.custom_fields_attributes ) {
                    Daos.get(NewCustomField.class).delete(ncf);
                }

                for( NewHazard nh : job.hazards_attributes ) {
                    for( NewHazardField nhf : nh.fieldsAttributes ) {
                        Daos.get(NewHazardField.class).delete(nhf);
                    }

                    Daos.get(NewHazard.class).delete(nh);
                }

                if( job.customer_attributes != null ) {
                    Daos.get(NewCustomer.class).delete(job.customer_attributes);
                }

                Daos.get(NewJob.class).delete(job);

                // Example: with three queued jobs where the second gets a 422, all three are
                // deleted. The count reaches 3, but only two activity entries are written.
                newJobCount++;

				if( !dropped ) {
					getSyncActivityDao().create(new SyncActivityEntry(1, true, 
						getContext().getString(R.string.sync_activity_created_job), null, null));
				}
			}

			// A pass that sent jobs is followed by a fresh query, so jobs queued during the pass
			// are sent too.
			if (jobList.size() <= 0)
				break;
		}

		if( newJobCount > 0 ) {
			App.bus().post(new JobsCreatedEvent(newJobCount));
		}
	}
}
