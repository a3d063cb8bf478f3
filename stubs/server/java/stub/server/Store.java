// Stand-in for the app's REST server (the company server behind network/rest/VworkService): the
// in-memory data it serves, seeded from stubs/server/data.json, plus the JSON helpers it uses.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * All server data lives in one JsonObject ({@link #data}), shaped as data.json is, after the date
 * offsets are resolved and the missing ids filled in. Requests, devices, beacons, e-mails and
 * shift changes are added to it as they arrive. Attachment bytes are kept beside it.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    /** "@today", "@today+1d 14:30", "@now-2h", "@now+30m": a time relative to when the data is seeded. */
    private static final Pattern OFFSET = Pattern.compile("@(now|today)((?:[+-]\\d+[dhm])*)(?: (\\d{1,2}):(\\d{2}))?");
    private static final Pattern OFFSET_PART = Pattern.compile("([+-]\\d+)([dhm])");
    /** Arrays whose objects get an "id" when data.json leaves it out, and which of them also a "uuid". */
    private static final Set<String> ID_ARRAYS = Set.of("steps", "custom_fields", "notes", "line_items", "hazards", "fields",
            "hazard_signatures", "periods", "equipments", "product_lines", "packaging_lines", "dangerous_goods", "conditions",
            "depends_on", "items", "tags");
    private static final Set<String> UUID_ARRAYS = Set.of("notes", "hazards", "fields", "hazard_signatures");

    record Attachment(String contentType, String name, byte[] bytes) {}

    final JsonObject data;
    final Map<Long, Attachment> attachments = new HashMap<>();
    private long nextId = 10000;

    Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDates(data, ZonedDateTime.now());
        Stream.of("workers", "jobs", "customers", "assets", "pricebooks").flatMap(k -> objects(arr(data, k)))
                .map(o -> lng(o, "id")).filter(id -> id != null).forEach(id -> nextId = Math.max(nextId, id + 1));
        Stream.of("workers", "assets", "hazard_templates", "pricebooks").flatMap(k -> objects(arr(data, k))).forEach(this::fillIds);
        objects(arr(data, "hazard_templates")).forEach(h -> objects(arr(h, "custom_fields")).forEach(cf -> fillCustomField(cf, 0)));
        for (JsonObject book : objects(arr(data, "pricebooks")).toList()) {
            objects(arr(book, "items")).forEach(item -> item.add("pricebook_id", book.get("id")));
            defaults(book, "updated_at", objects(arr(book, "items")).map(i -> str(i, "updated_at")).filter(at -> at != null)
                    .max((a, b) -> parseDate(a).compareTo(parseDate(b))).orElse(iso(Instant.now())));
        }
        for (JsonObject a : objects(arr(data, "attachments")).toList()) {
            attachments.put(lng(a, "id"), a.has("pdf_text") ? new Attachment("application/pdf", "document.pdf", Blobs.pdf(List.of(str(a, "pdf_text"))))
                    : new Attachment(str(a, "content_type"), str(a, "name"), Base64.getDecoder().decode(str(a, "base64"))));
        }
        objects(arr(data, "jobs")).forEach(this::normalizeJob);
        for (JsonObject t : objects(arr(data, "threads")).toList()) {
            objects(arr(t, "messages")).forEach(msg -> defaults(msg, "id", UUID.randomUUID().toString(), "thread", t.get("id"),
                    "server_created_at", msg.get("created_at"), "updated_at", msg.get("created_at"), "sender_id", msg.get("from_user_id"),
                    "type", "message", "read_by_users", new JsonObject()));
        }
    }

    long nextId() { return nextId++; }

    long addAttachment(String contentType, String name, byte[] bytes) {
        long id = nextId();
        attachments.put(id, new Attachment(contentType != null ? contentType : "application/octet-stream", name, bytes));
        return id;
    }

    /** Fills what the app needs in every job and what data.json may leave out: ids, uuids, order, defaults. */
    JsonObject normalizeJob(JsonObject job) {
        defaults(job, "id", nextId());
        String now = iso(Instant.now());
        defaults(job, "display_id", "J-" + str(job, "id"), "confirmation", "accepted", "is_prototype", false, "created_at", now,
                "updated_at", now, "planned_duration", 3600, "planned_start_at", now);
        defaults(job, "cell_point_date", job.get("planned_start_at"));
        JsonObject asset = job.has("assets") ? null : find(arr(data, "assets"), lng(job, "asset_id"));
        if (asset != null) defaults(job, "assets", one(asset.deepCopy()), "asset_name", asset.get("name"));
        JsonObject customer = find(arr(data, "customers"), lng(job, "customer_id"));
        if (customer != null) defaults(job, "customer_name", customer.get("name"));
        if (arr(job, "steps").isEmpty()) arr(job, "steps").add(obj("name", "Complete"));
        Stream.of("custom_fields", "notes", "hazards", "assets", "tags", "conditions").forEach(k -> arr(job, k));
        fillIds(job);
        List<JsonObject> steps = objects(arr(job, "steps")).toList(), fields = objects(arr(job, "custom_fields")).toList();
        for (int i = 0; i < steps.size(); i++) defaults(steps.get(i), "order", i); // zero-based, as the app reads it
        for (int i = 0; i < fields.size(); i++) fillCustomField(fields.get(i), i + 1);
        objects(arr(job, "hazards")).forEach(h -> objects(arr(h, "custom_fields")).forEach(cf -> fillCustomField(cf, 0)));
        objects(arr(job, "hazards")).forEach(h -> arr(h, "fields"));
        objects(arr(job, "assets")).forEach(a -> objects(arr(a, "custom_fields")).forEach(cf -> fillCustomField(cf, 0)));
        objects(arr(job, "assets")).forEach(a -> arr(a, "group_ids"));
        if (job.has("invoice")) {
            JsonObject invoice = sub(job, "invoice");
            defaults(invoice, "id", nextId(), "tax_rate", 0, "description_editable", true, "tax_rate_editable", true,
                    "line_items_editable", true, "must_use_pricebook", false, "pricebook_ids", new JsonArray());
            objects(arr(invoice, "line_items")).forEach(this::fillLineItem);
        }
        if (job.has("packaging")) {
            defaults(sub(job, "packaging"), "id", nextId());
            arr(sub(job, "packaging"), "product_lines");
            objects(arr(sub(job, "packaging"), "packaging_lines")).forEach(pl -> arr(pl, "dangerous_goods"));
        }
        return job;
    }

    void fillCustomField(JsonObject cf, int order) {
        defaults(cf, "id", nextId());
        defaults(cf, "custom_field_id", "cf_" + str(cf, "id"), "type", "text", "order", order);
        if (arr(cf, "multiple_values").size() > 0 || "multi_pick_list".equals(str(cf, "type"))) cf.addProperty("has_multiple_values", true);
    }

    void fillLineItem(JsonObject li) {
        defaults(li, "id", nextId(), "worker_permissions", "edit_all", "unit_cost", 0, "faf_enabled", false, "faf_record", false,
                "duration_line_item", false, "distance_line_item", false);
    }

    /** Gives every object in the known child arrays (at any depth) an id, and a uuid where the app keys rows by it. */
    void fillIds(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) fillIds(e.getValue().getAsJsonObject());
            if (!e.getValue().isJsonArray()) continue;
            for (JsonObject c : objects(e.getValue().getAsJsonArray()).toList()) {
                if (ID_ARRAYS.contains(e.getKey()) && !c.has("id")) c.addProperty("id", nextId());
                if (UUID_ARRAYS.contains(e.getKey()) && !c.has("uuid")) {
                    c.addProperty("uuid", UUID.nameUUIDFromBytes(("stand-in " + str(c, "id")).getBytes(StandardCharsets.UTF_8)).toString());
                }
                fillIds(c);
            }
        }
    }

    // ---- dates ----------------------------------------------------------------------------

    static String iso(Instant instant) { return OffsetDateTime.ofInstant(instant, ZoneId.systemDefault()).format(ISO); }

    /** ISO 8601 with or without zone (local time then), a bare date, or null when unreadable. */
    static Instant parseDate(String s) {
        if (s == null) return null;
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e1) {
            try {
                return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant();
            } catch (RuntimeException e2) {
                try {
                    return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
                } catch (RuntimeException e3) {
                    return null;
                }
            }
        }
    }

    /** Replaces every "@now..." / "@today..." string in data.json by an ISO date relative to now. */
    private static JsonElement resolveDates(JsonElement e, ZonedDateTime now) {
        Matcher m = e.isJsonPrimitive() ? OFFSET.matcher(e.getAsString()) : null;
        if (m != null && m.matches()) {
            ZonedDateTime t = m.group(1).equals("today") ? now.toLocalDate().atStartOfDay(now.getZone()) : now;
            for (Matcher p = OFFSET_PART.matcher(m.group(2)); p.find(); ) {
                long n = Long.parseLong(p.group(1));
                t = p.group(2).equals("d") ? t.plusDays(n) : p.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
            }
            if (m.group(3) != null) t = t.withHour(Integer.parseInt(m.group(3))).withMinute(Integer.parseInt(m.group(4))).withSecond(0).withNano(0);
            return new JsonPrimitive(iso(t.toInstant()));
        }
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(entry -> entry.setValue(resolveDates(entry.getValue(), now)));
        for (int i = 0; e.isJsonArray() && i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolveDates(e.getAsJsonArray().get(i), now));
        return e;
    }

    // ---- JSON helpers ---------------------------------------------------------------------

    /** The array under key, created (empty) when missing or not an array. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static Stream<JsonObject> objects(JsonArray a) {
        return a.asList().stream().filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    static JsonArray array(Stream<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        elements.forEach(a::add);
        return a;
    }

    static JsonArray one(JsonElement e) { return array(Stream.of(e)); }

    /** e itself (key null) or its child under key, as an object; an empty, unattached object when there is none. */
    static JsonObject sub(JsonElement e, String key) {
        if (e != null && key != null && e.isJsonObject()) e = e.getAsJsonObject().get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long lng(JsonObject o, String key) {
        try {
            return str(o, key) == null ? null : Long.valueOf(str(o, key).replaceAll("\\.0*$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject o, String key) { return "true".equals(str(o, key)) || "1".equals(str(o, key)); }
    static JsonObject obj(Object... keysAndValues) { return put(new JsonObject(), keysAndValues); }

    /** Sets the keys to the values (JsonElements as they are, anything else through Gson) and returns o. */
    static JsonObject put(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? null : v instanceof JsonElement j ? j : GSON.toJsonTree(v));
        }
        return o;
    }

    /** Sets each key that is missing or null. */
    static void defaults(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!o.has((String) keysAndValues[i]) || o.get((String) keysAndValues[i]).isJsonNull()) put(o, keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** A new object with copies of the given keys of from (those present). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        copy(from, o, keys);
        return o;
    }

    /** Copies the given keys of from into to, when present in from (a JSON null removes the key). */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from == null || !from.has(k)) continue;
            if (from.get(k).isJsonNull()) to.remove(k);
            else to.add(k, from.get(k).deepCopy());
        }
    }

    static JsonObject find(JsonArray a, Long id) { return id == null ? null : find(a, "id", String.valueOf(id)); }

    static JsonObject find(JsonArray a, String key, String value) {
        return value == null ? null : objects(a).filter(o -> value.equals(str(o, key))).findFirst().orElse(null);
    }
}
