/*
 * Checks the layout resources in two ways under Robolectric. First, every generated view-binding
 * class found in the source tree's databinding folder must inflate its layout without throwing.
 * Second, a fixed list of image-only controls and labels must have content and a non-zero size
 * once laid out on a 1080x1920 screen. Both tests inflate inside Host, a bare AppCompatActivity
 * with the app's no-action-bar theme, so theme attributes resolve. Problems are collected in a
 * list and reported in one assertion at the end, so a single run names every broken binding or
 * blank view.
 */
package com.drabelia.android;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every view-binding class of the app finds all its views in the layout it names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** A plain screen of the app's theme to inflate the layouts in. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle state) {
            // The theme is set before super.onCreate so that AppCompat sees it when it sets up the
            // window.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(state);
        }
    }

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The parent supplies layout parameters only. Inflating with attachToRoot false never adds
        // a child to it, so it can be reused.
        ViewGroup parent = new FrameLayout(host);
        LayoutInflater inflater = host.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        // The path is relative, so it resolves against the working directory, which must be the
        // module root.
        File dir = new File("src/main/java/com/drabelia/android/databinding");
        int count = 0;
        for (String name : dir.list()) {
            // Only generated binding sources are taken, and the class name is the file name
            // without .java.
            if (!name.endsWith("Binding.java")) continue;
            Class<?> type = Class.forName("com.drabelia.android.databinding." + name.replace(".java", ""));
            count++;
            try {
                // a layout with a <fragment> adds it to its activity: each gets an activity of its own
                if (failures.size() > 0 || name.contains("Map") || name.contains("Camera")) {
                    host = Robolectric.buildActivity(Host.class).setup().get();
                    inflater = host.getLayoutInflater();
                    parent = new FrameLayout(host);
                }
                try {
                    // Bindings of ordinary layouts expose inflate(inflater, parent, attachToRoot).
                    // Those of merge layouts lack it and fall through to the two-argument form.
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException merge) {
                    // A <merge> layout binds into the given parent.
                    type.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, new FrameLayout(host));
                }
            } catch (InvocationTargetException e) {
                // Walks the cause chain to its deepest exception. The message holds both the
                // direct cause of the reflective call and that root.
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                failures.add(type.getSimpleName() + ": " + e.getCause() + " <- " + root);
            }
        }
        // More than 100 bindings must have been checked, so an emptied or wrong directory cannot
        // pass unnoticed.
        assertTrue("bindings checked: " + count, count > 100);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * The image-only controls and the labels that the jobs' screens need show something on a
     * device: laid out as a 1080x1920 screen, each has a size and an image or a text (a test's
     * performClick works on a 0x0 view; a user's finger doesn't).
     */
    @Test
    public void controlsAndLabelsOfTheJobsShowSomething() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Each row is a layout resource followed by the ids of views in it that must show
        // something.
        int[][] screens = {
                {R.layout.login_layout, R.id.login_scan_button, R.id.login_logo, R.id.login_signup_instructions_one},
                {R.layout.app_bar_job_list, R.id.job_list_fab, R.id.job_list_barcode_fab},
                {R.layout.shift_include, R.id.job_list_shift_toggle_button},
                {R.layout.job_details_layout, R.id.job_details_options_button, R.id.job_details_previous_step_indicator,
                        R.id.job_details_next_step_indicator, R.id.job_details_previous_custom_field_indicator,
                        R.id.job_details_next_custom_field_indicator},
                {R.layout.step_row, R.id.step_row_map_button},
                {R.layout.bottom_sheet_layout, R.id.option1, R.id.option2, R.id.option3},
                {R.layout.fragment_invoice, R.id.invoice_add_button, R.id.invoice_button_edit_tax_rate, R.id.invoice_subtotal_header},
                {R.layout.invoice_list_header_item, R.id.invoice_list_header_button},
                {R.layout.invoice_list_item, R.id.invoice_item_delete},
                {R.layout.job_notes_fragment, R.id.job_notes_fab},
                {R.layout.map_fragment_layout, R.id.map_button_center_steps, R.id.map_button_toggle_traffic},
                {R.layout.activity_permissions, R.id.textView8, R.id.info_text, R.id.permissions_go_to_settings_text},
                {R.layout.job_details_search_result_fragment, R.id.job_search_result_empty},
        };
        List<String> blank = new ArrayList<>();
        for (int[] screen : screens) {
            // Inflated without being attached, then measured and laid out by hand, since nothing
            // on screen would do it.
            View root = host.getLayoutInflater().inflate(screen[0], new FrameLayout(host), false);
            // EXACTLY 1080 by 1920 fixes the root at full-screen size, and each child's size then
            // follows from its layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (int i = 1; i < screen.length; i++) {
                View view = root.findViewById(screen[i]);
                // A view that is not an ImageView is treated as a TextView, so each listed id must
                // name one of the two kinds. A missing id gives null and throws at length().
                boolean shows = view instanceof ImageView ? ((ImageView) view).getDrawable() != null : ((TextView) view).length() > 0;
                // Records the entry name, e.g. job_list_fab, for a view that has no content or a
                // zero width or height.
                if (!shows || view.getWidth() == 0 || view.getHeight() == 0) blank.add(host.getResources().getResourceEntryName(screen[i]));
            }
        }
        assertTrue("blank: " + blank, blank.isEmpty());
    }
}
