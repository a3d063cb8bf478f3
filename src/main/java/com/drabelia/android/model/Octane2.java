package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Telemetry message: a header naming the device and session, and a batch of position beacons.
 */
public class Octane2 {
    @Expose
    public Header header = new Header();

    @Expose
    public List<Beacon> beacons = new ArrayList<>();

    public static class Header {
        /**
         * The per-install id (Installation.id).
         */
        @Expose
        public String device_id;

        /**
         * The user's access token.
         */
        @Expose
        public String session;
    }
}
