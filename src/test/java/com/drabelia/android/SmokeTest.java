package com.drabelia.android;

import static org.junit.Assert.*;

import android.content.Intent;

import com.drabelia.android.host.AppRun;
import com.drabelia.android.ui.MainActivity;
import org.junit.Test;

public class SmokeTest extends AppRun {
    @Test
    public void logsIn() throws Exception {
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        waitFor("jobs", () -> server.requests().toString().contains("jobs.json"));
        System.out.println("REQUESTS " + server.requests());
    }
}
