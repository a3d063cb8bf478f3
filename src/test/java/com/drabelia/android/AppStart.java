/*
 * Drives the app the way a first-time user meets it, against the local test server. It opens the
 * login screen, types the worker's e-mail and password and presses Log in, then follows the
 * activity the login asked for into the main screen and waits for the job list. After each screen,
 * show prints the screen's text, renders its view tree into a 1080×1920 PNG under target/screens
 * and lists image views that would look empty. NATIVE graphics mode lets drawing into a Bitmap
 * produce real pixels.
 */
package com.drabelia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.LoginActivity;
import com.drabelia.android.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -B test -Dtest=AppStart): the server stand-in on this machine, then the
 * app as a new user meets it: the login screen, a worker's e-mail and password, the main screen
 * with that worker's jobs. Prints what each screen shows and saves a picture of it in
 * target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppRun {
    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in at " + server.baseUrl());
        LoginActivity login = openLogin();
        show("Login screen", login);

        ((EditText) login.findViewById(R.id.login_email)).setText(ALEX);
        ((EditText) login.findViewById(R.id.login_password)).setText(ALEX_PASSWORD);
        System.out.println("Typed " + ALEX + " and the password; pressing Log in");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes itself once the credentials are accepted. Only after that has
        // it recorded the next activity to start.
        waitFor("the login to finish", login::isFinishing);

        // Robolectric records started activities instead of opening them. The recorded intent is
        // checked to be MainActivity and then started by hand.
        Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        // Two waits in turn: first for any job row in the database, then for the list to show a
        // known job title, since rows can reach the database before the list is redrawn.
        waitFor("the first sync", () -> {
            try {
                return Daos.get(Job.class).countOf() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor("the job list", () -> Screens.text(main).contains("Steam wand leaking"));
        show("Main screen: the job list", main);
    }

    private static void show(String title, Activity activity) {
        System.out.println("\n==== " + title + " ====\n" + Screens.text(activity) + "\n");
        // Picture errors are caught and printed, so a rendering problem never fails the test.
        try {
            View root = activity.getWindow().getDecorView();
            // The tree is measured and laid out at exactly 1080×1920 before drawing. A view that
            // was never laid out would draw at zero size, and blank would then report every image.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Each run of non-letters becomes a single underscore. For example, "Main screen: the
            // job list" is saved as Main_screen_the_job_list.png.
            File file = new File(dir, title.replaceAll("[^A-Za-z]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + file.getAbsolutePath() + ")");
            // Called after layout, so the widths and heights blank checks are real.
            System.out.println("(image-only views that show nothing: " + blank(root, new StringBuilder()) + ")");
        } catch (Throwable e) {
            System.out.println("(no picture: " + e + ")");
        }
    }

    /** The shown ImageViews (buttons, indicators) with no image or no size: a user can't see or tap them. */
    private static StringBuilder blank(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since its
        // children cannot show either.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof ImageView && (((ImageView) view).getDrawable() == null || view.getWidth() == 0 || view.getHeight() == 0)) {
            // Ids whose top byte is 0x7f are the app's own resources and have an entry name. Any
            // other id prints "?", including View.NO_ID (-1, top byte 0xff).
            out.append(view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "?").append(' ');
        }
        if (view instanceof ViewGroup) {
            // Depth-first, children in order, all appending to the same builder.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) blank(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
