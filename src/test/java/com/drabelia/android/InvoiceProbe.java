package com.drabelia.android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class InvoiceProbe {
    @Test public void probe() throws Exception {
        System.out.println("EXT " + android.os.Environment.getExternalStorageDirectory() + " | " + android.os.Environment.getExternalStoragePublicDirectory("Download") + " | " + App.get().getExternalFilesDir(null));
        try { System.out.println("URI " + androidx.core.content.FileProvider.getUriForFile(App.get(), "com.drabelia.android.provider", new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("Download"), "x.pdf")));
        } catch (Exception e) { System.out.println("URIFAIL " + e); }
    }
}
