package com.drabelia.android.model.wrapper;

import com.drabelia.android.ISO8601Serializer;

import java.util.Date;
import java.util.Map;

/**
 * Wraps a request body together with the device's clock: {key: entity, "device_time": now}, so
 * the server can correct times taken on a device whose clock is off.
 */
public class DeviceTime {
    public static final String KEY_DEVICE_TIME = "device_time";

    public static Map<String, Object> wrap(Object entity, String key) {
        Map<String, Object> map = JsonWrapper.wrap(key, entity);
        map.put(KEY_DEVICE_TIME, ISO8601Serializer.iso8601Date(new Date()));
        return map;
    }
}
