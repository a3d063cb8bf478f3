package com.drabelia.android;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(state);
        }
    }

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ViewGroup parent = new FrameLayout(host);
        LayoutInflater inflater = host.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        File dir = new File("src/main/java/com/drabelia/android/databinding");
        int count = 0;
        for (String name : dir.list()) {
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
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException merge) {
                    // A <merge> layout binds into the given parent.
                    type.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, new FrameLayout(host));
                }
            } catch (InvocationTargetException e) {
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                failures.add(type.getSimpleName() + ": " + e.getCause() + " <- " + root);
            }
        }
        assertTrue("bindings checked: " + count, count > 100);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
