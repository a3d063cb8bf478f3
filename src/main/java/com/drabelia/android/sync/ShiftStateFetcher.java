/*
 * Brings the stored on/off shift state in line with the server, letting pending local changes win.
 * fetch downloads the shift state list, takes its newest entry, and overlays the latest queued
 * local change. It then writes the result to preferences, arms or cancels the automatic shift-on
 * alarm from the end time, notifies the user on a change, and posts a bus event.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.ShiftState;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.events.ShiftChangeNotification;
import com.drabelia.android.util.AutoShiftOnReceiver;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.client.Response;

public class ShiftStateFetcher extends BaseFetcher {

    public ShiftStateFetcher(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void fetch(float progressMin, float progressMax) throws SQLException {
        // When the permission is absent, no request is made; the shift preferences are cleared and
        // an on-shift event is posted.
        if (!getPrefs().getUserPermissions().contains("shift_on_off_enabled")) {
            App.bus().post(new ShiftChangeNotification(true));
            getPrefs().setOnShift(null);
            getPrefs().setShiftModificationTime(null);
            getPrefs().setAutoShiftOnTime(null);
            return;
        }

        Response res = VworkServiceInstance.get().getShiftState(getPrefs().getAccessToken());
        List<ShiftState> shiftState = (List<ShiftState>) VworkServiceInstance.getConvertedBody(res, ShiftState.shiftStateList);
        VWLog.i(TAG, "ShiftState: %s", shiftState);
        // Descending by updated_at, so get(0) is the entry with the latest updated_at. A null
        // updated_at throws in the comparator.
        Collections.sort(shiftState, new Comparator<ShiftState>() {
            @Override
            public int compare(ShiftState lhs, ShiftState rhs) {
                return rhs.updated_at.compareTo(lhs.updated_at);
            }
        });
        // With no server state, a pending local change still applies; with neither, the stored
        // state is kept.
        if (shiftState.isEmpty() && Daos.get(ShiftStateUpdate.class).countOf() == 0) {
            return;
        }
        // An empty server list with pending local changes starts from a default ShiftState, which
        // the newest local change then fills in.
        ShiftState ss = shiftState.isEmpty() ? new ShiftState() : shiftState.get(0);

        // Pending local shift changes take precedence over the server state.
        QueryBuilder<ShiftStateUpdate, Long> shiftQueryBuilder = Daos.get(ShiftStateUpdate.class).queryBuilder();
        // Sorted descending by update_time, so get(0) below is the most recent local change.
        shiftQueryBuilder.orderBy("update_time", false);
        List<ShiftStateUpdate> oldShiftChanges = shiftQueryBuilder.query();
        if (!oldShiftChanges.isEmpty()) {
            VWLog.i(TAG, "Substituting in local shift changes");
            ShiftStateUpdate updatedShiftState = oldShiftChanges.get(0);
            boolean oldShift = "on".equalsIgnoreCase(updatedShiftState.getAction());
            ss.shift_on = oldShift;
            ss.updated_at = updatedShiftState.start_at;
            ss.end_at = updatedShiftState.end_at;
        }

        // Read before setOnShift overwrites it, so the change check further down compares against
        // the previous value.
        boolean oldShiftState = getPrefs().isOnShiftWithDefault(ss.shift_on);
        getPrefs().setOnShift(ss.shift_on);
        getPrefs().setShiftModificationTime(ss.updated_at);
        // An end time stores that time and arms the alarm for it; without one, the stored time and
        // any pending alarm are cleared.
        if (ss.end_at != null) {
            getPrefs().setAutoShiftOnTime(ss.end_at);
            Calendar date = Calendar.getInstance();
            date.setTime(ss.end_at);
            AutoShiftOnReceiver.setAlarm(getContext(), date);
        } else {
            getPrefs().setAutoShiftOnTime(null);
            AutoShiftOnReceiver.cancelAlarm(getContext());
        }
        if (oldShiftState != ss.shift_on) {
            Notifier.notifyShiftChange(getContext(), ss.shift_on);
        }
        // Posted on every completed fetch whether or not the state changed; the user notification
        // fires only on a change.
        App.bus().post(new ShiftChangeNotification(ss.shift_on));
    }

}
