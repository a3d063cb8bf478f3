/*
 * Asks the user to confirm installing a template from the URI in the launching intent. onCreate
 * keeps the URI in data and shows it in the prompt. okButtonPressed passes the URI's string form
 * to TemplateDownloadService as the "url" extra, and both buttons then close the screen.
 */
package com.drabelia.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.service.TemplateDownloadService;
import com.drabelia.android.util.VWLog;

public class LoadTemplateActivity extends TrackedActionBarActivity {
    private static final String TAG = "vwork.LoadTemplateActivity";

    private Uri data;

    @BindView(R.id.download_template_query) TextView downloadTemplateText;

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.download_template_dialog);
        ButterKnife.bind(this);

        // Kept in a field for okButtonPressed; it is the data URI of the intent that started this
        // screen.
        this.data = getIntent().getData();
        VWLog.i(TAG, "uri: " + this.data);

        // template_confirm_install is a format string that takes the URI as its argument.
        downloadTemplateText.setText(getString(R.string.template_confirm_install, this.data));
    }

    public void okButtonPressed(View v) {
        // Start TemplateDownloadService, pass URL through Intent, end
        Intent i = new Intent(this, TemplateDownloadService.class);
        String url = data.toString();
        if (null != url) {
            i.putExtra("url", url);
            startService(i);
        }
        // The screen closes right after starting the service; the download is left to the service.
        finish();
    }

    public void cancelButtonPressed(View v) {
        finish();
    }
}
