package com.drabelia.android.model.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the small JSON envelopes the server expects around a request body. The maps are
 * serialised by Gson, each value by its runtime type.
 */
public class JsonWrapper {

    /**
     * {key: value}
     */
    public static Map<String, Object> wrap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * {outer: {inner: value}}, e.g. {"job": {"confirmation": "accepted"}}.
     */
    public static Map<String, Object> wrap(String outer, String inner, Object value) {
        return wrap(outer, wrap(inner, value));
    }

    /**
     * {key: [value]}
     */
    public static Map<String, Object> wrapInList(String key, Object value) {
        List<Object> list = new ArrayList<>(1);
        list.add(value);
        return wrap(key, list);
    }

    /**
     * {outer: {inner: [value]}}, e.g. {"job": {"events": [event]}}.
     */
    public static Map<String, Object> doubleWrapInList(String outer, String inner, Object value) {
        return wrap(outer, wrapInList(inner, value));
    }
}
