/*
 * Drains the queue of pending email-report requests, sending each one to the server and deleting
 * it afterwards. send re-reads the whole queue after every pass and stops only when a read returns
 * nothing.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.List;

import retrofit.RetrofitError;

public class EmailReportUpdateSender extends BaseSender {

	public EmailReportUpdateSender(Context context, SyncEvents callbacks) {
		super(context, callbacks);
	}
	
	@Override
	public void send(float startProgress, float totalProgress) throws SQLException {
		while (true) {
			final List<EmailUpdate> updateList = Daos.get(EmailUpdate.class).queryForAll();

			for (EmailUpdate email : updateList) {
				try {
					// report_type 1 sends a status report and 2 sends an invoice. Any other value
					// sends nothing, but the row still gets an activity entry and is deleted.
					if (email.report_type == 1) {
						VworkServiceInstance.get().putEmailJobStatusReport(email.job_id, email, getPrefs().getAccessToken());
					} else if (email.report_type == 2) {
						VworkServiceInstance.get().putEmailJobInvoice(email.job_id, email, getPrefs().getAccessToken());
					}
					
					getSyncActivityDao().create(new SyncActivityEntry(1, true, 
							getContext().getString(R.string.sync_activity_requested_report), null, null));
					
					Daos.get(EmailUpdate.class).delete(email);				
				} catch (RetrofitError ex) {
					VWLog.e(TAG, "send failed", ex);
					ex.printStackTrace();
					
					// A 5XX ends the whole send and leaves this request and later ones queued for
					// the next run.
					if (HttpUtil.is5XX(ex)) {
						// server error, try again later
						return;
					} else if (HttpUtil.is404or422(ex)) {
						// the request cannot succeed, drop it
						Daos.get(EmailUpdate.class).delete(email);
					} else {
						throw ex;
					}
				}
			}

			if (updateList.size() <= 0)
				break;
		}
	}
}
