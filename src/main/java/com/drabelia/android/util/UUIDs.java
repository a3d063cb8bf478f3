package com.drabelia.android.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * UUID factory. Random ids (version 4) for local keys, and time-based ids (version 1) for
 * messages and threads, whose ids then sort roughly by creation time on the server.
 */
public class UUIDs {

    /**
     * 100 ns intervals between the UUID epoch (1582-10-15) and the Unix epoch.
     */
    private static final long UUID_EPOCH_OFFSET = 0x01B21DD213814000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Random node id with the multicast bit set, as RFC 4122 asks when no MAC address is used.
     */
    private static final long NODE = (RANDOM.nextLong() & 0x0000FFFFFFFFFFFFL) | 0x0000010000000000L;
    private static final long CLOCK_SEQUENCE = RANDOM.nextInt(0x4000);

    private static long lastTimestamp = 0;

    public static UUID random() {
        return UUID.randomUUID();
    }

    /**
     * A version 1 UUID. Timestamps handed out by this process strictly increase, so two ids made in
     * the same millisecond still differ.
     */
    public static UUID timeBased() {
        long timestamp = nextTimestamp();

        long timeLow = timestamp & 0xFFFFFFFFL;
        long timeMid = (timestamp >>> 32) & 0xFFFFL;
        long timeHigh = (timestamp >>> 48) & 0x0FFFL;

        long mostSigBits = (timeLow << 32) | (timeMid << 16) | (0x1000L | timeHigh);
        // Variant 10xx in the top bits of the clock sequence, then the 48-bit node.
        long leastSigBits = ((0x8000L | CLOCK_SEQUENCE) << 48) | NODE;

        return new UUID(mostSigBits, leastSigBits);
    }

    private static synchronized long nextTimestamp() {
        long now = System.currentTimeMillis() * 10000L + UUID_EPOCH_OFFSET;
        if (now <= lastTimestamp) {
            now = lastTimestamp + 1;
        }
        lastTimestamp = now;
        return now;
    }
}
