package com.drabelia.android.util;

import android.content.Context;

import com.drabelia.android.App;
import com.drabelia.android.model.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the user session that login and each sync receive in the preferences the app reads it
 * back from: the user, the access token, the permission strings and the account settings. The
 * session's lists (messages, workers, groups, ...) are stored in the database by the callers.
 */
public class UserSessionManager {
    private static final String TAG = "UserSessionManager";

    public static void saveUserSession(UserSession session, Context context) {
        if (session == null) {
            return;
        }
        PrefsHelper prefs = App.prefs();

        prefs.setUserId(session.remote_id);
        prefs.setUserFullName(session.name);
        if (session.email != null) {
            prefs.setLastLoginEmail(session.email);
        }
        // A session fetched with the stored token may come back without one; the stored token
        // then stays.
        if (session.single_access_token != null && !session.single_access_token.isEmpty()) {
            prefs.setAccessToken(session.single_access_token);
        }

        List<String> permissions = session.permissions != null
                ? Arrays.asList(session.permissions) : new ArrayList<String>();
        prefs.setUserPermissions(permissions);
        prefs.setInvoicePermission(session.mobile_invoice_permission);
        prefs.setCustomerPermission(session.mobile_customer_permission);

        UserSession.Account account = session.account;
        if (account != null) {
            prefs.setAccountId(account.id);
            prefs.setAccountName(account.name);
            prefs.setDefaultTaxRate(account.default_tax_rate);
            prefs.setCurrencySymbol(account.currency_symbol);
            prefs.setDefaultHazardDeclaration(account.hazard_declaration);
            prefs.setMobileLimitDuration(account.mobile_limit_duration);
            prefs.setIsAccountActive(account.is_account_active);
            prefs.setAccountState(account.state);
        }

        prefs.setUpgradeVersionInfo(session.mobile_versions);

        VWLog.i(TAG, "Saved session of user %d (%d permissions)", session.remote_id, permissions.size());
    }
}
