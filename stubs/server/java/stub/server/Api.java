// Stand-in for the app's REST server (the company server behind network/rest/VworkService): the
// endpoints. Each answers in the JSON shapes the app's models read and stores what the app sends.
package stub.server;

import static stub.server.Store.arr;
import static stub.server.Store.array;
import static stub.server.Store.bool;
import static stub.server.Store.copy;
import static stub.server.Store.defaults;
import static stub.server.Store.find;
import static stub.server.Store.iso;
import static stub.server.Store.lng;
import static stub.server.Store.obj;
import static stub.server.Store.objects;
import static stub.server.Store.one;
import static stub.server.Store.parseDate;
import static stub.server.Store.pick;
import static stub.server.Store.put;
import static stub.server.Store.str;
import static stub.server.Store.sub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stub.server.StandInServer.Req;
import stub.server.StandInServer.Res;

final class Api {
    /** Pricebook items per page of pricebooks/{id}/paginated.json. */
    static final int PAGE_SIZE = 4;

    /** An error answer: status plus an error collection {"field": ["message"]}, as Util.parseErrorCollection reads it. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    static HttpError error(int status, String field, String message) {
        return new HttpError(status, obj(field, one(new JsonPrimitive(message))));
    }

    private record Route(String method, Pattern path, BiFunction<Req, Matcher, Res> handler) {}

    private final Store store;
    private final JsonObject d;
    private final List<Route> routes = new ArrayList<>();
    /** The worker the current request authenticated as (for the request log). */
    JsonObject lastUser;

    Api(Store store) {
        this.store = store;
        this.d = store.data;
        String v4 = "/mobile/v4", job = v4 + "/jobs/(\\d+)", thread = v4 + "/threads/([^/]+)";
        route("POST", v4 + "/user_session\\.json", this::login);
        route("GET", v4 + "/user_session\\.json", (r, m) -> ok(session(user(r))));
        route("GET", v4 + "/jobs\\.json", (r, m) -> {
            JsonObject w = user(r);
            return ok(array(objects(arr(d, "jobs")).filter(j -> visible(j, w))));
        });
        route("POST", v4 + "/jobs\\.json", this::createJob);
        route("GET", job + "\\.json", (r, m) -> ok(job(user(r), m, true)));
        route("PUT", job + "(?:\\.json)?", this::putJob);
        route("PUT", "/mobile/3\\.0/jobs/(\\d+)/complete_step\\.json", (r, m) -> step(r, m, true));
        route("PUT", "/mobile/3\\.0/jobs/(\\d+)/un_complete_step\\.json", (r, m) -> step(r, m, false));
        route("PUT", job + "/invoice\\.json", this::putInvoice);
        route("PUT", job + "/invoice/email\\.json", (r, m) -> email(r, m, "invoice"));
        route("PUT", job + "/email_receipt(?:\\.json)?", (r, m) -> email(r, m, "status_report"));
        route("GET", job + "/invoice\\.pdf", (r, m) -> Res.bytes("application/pdf", invoicePdf(job(user(r), m, false))));
        route("GET", job + "/pdf_receipt\\.pdf", (r, m) -> Res.bytes("application/pdf", receiptPdf(job(user(r), m, false))));
        route("POST", job + "/proof_of_delivery(?:\\.json)?", this::postPod);
        route("DELETE", job + "/proof_of_delivery(?:\\.json)?", (r, m) -> {
            job(user(r), m, false).remove("proof_of_delivery");
            return ok(new JsonObject());
        });
        route("POST", v4 + "/attachments(?:\\.json)?", (r, m) -> {
            user(r);
            return Res.json(201, obj("id", attach(r, "file")));
        });
        route("GET", v4 + "/attachments/(\\d+)/([^/]+)", this::getAttachment);
        route("GET", v4 + "/customers\\.json", (r, m) -> list(r, "customers"));
        route("GET", v4 + "/customers/search\\.json", this::customerSearch);
        route("GET", v4 + "/assets\\.json", (r, m) -> list(r, "assets"));
        route("GET", v4 + "/assets/search\\.json", this::assetSearch);
        route("GET", v4 + "/pricebooks\\.json", this::pricebooks);
        route("GET", v4 + "/pricebooks/(\\d+)\\.json", this::pricebook);
        route("GET", v4 + "/pricebooks/(\\d+)/paginated\\.json", this::pricebookPage);
        route("GET", v4 + "/canned_responses\\.json", (r, m) -> list(r, "canned_responses"));
        route("GET", v4 + "/hazards\\.json", (r, m) -> list(r, "hazard_templates"));
        route("GET", v4 + "/shifts\\.json", (r, m) -> ok(shifts(user(r))));
        route("POST", v4 + "/shifts\\.json", this::postShift);
        route("GET", v4 + "/threads\\.json", this::threads);
        route("POST", v4 + "/threads\\.json", this::createThread);
        route("GET", thread + "/messages\\.json", this::messages);
        route("POST", thread + "/(reply|read|typing|archive)\\.json", this::threadAction);
        route("PUT", "/mobile/3\\.0/devices/([^/]+)\\.json", this::putDevice);
        route("POST", v4 + "/telemetry(?:\\.json)?", this::telemetry);
        route("GET", v4 + "/places/search\\.json", this::places);
        route("GET", "/templates/([A-Za-z0-9_-]+)\\.zip", this::printTemplate);
        // Only q and limit are read, and q is matched word by word against the stored places in
        // list order; a limit above 40 is not capped here, unlike Nominatim, which returns at most
        // 40 results, and other Nominatim parameters such as format, countrycodes or viewbox are
        // ignored.
        route("GET", "/search", (r, m) -> ok(array(places(String.valueOf(r.q("q")), 0, 0).stream()
                .limit(r.q("limit") == null ? 10 : (long) number(r, "limit")).map(Api::nominatim))));
        route("GET", "/reverse", this::geoReverse);
    }

    private void route(String method, String path, BiFunction<Req, Matcher, Res> handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    Res route(Req r) {
        lastUser = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (route.method.equals(r.method)) return route.handler.apply(r, m);
        }
        throw pathKnown ? error(405, "method", r.method + " is not allowed here") : error(404, "path", r.path + " is not known");
    }

    private static Res ok(JsonElement body) { return Res.json(200, body); }

    private Res list(Req r, String key) {
        user(r);
        return ok(arr(d, key));
    }

    private static String now() { return iso(Instant.now()); }

    /** The body's object under key; a 422 when it is missing. */
    private static JsonObject need(JsonObject body, String key) {
        if (!body.has(key) || !body.get(key).isJsonObject()) throw error(422, key, "is missing");
        return body.getAsJsonObject(key);
    }

    /** The worker whose token is in user_credentials (query or multipart part); 403 otherwise, which the fetchers read as a logout. */
    private JsonObject user(Req r) {
        String token = r.q("user_credentials") != null ? r.q("user_credentials") : r.part("user_credentials");
        JsonObject w = find(arr(d, "workers"), "token", token);
        if (w == null) throw error(403, "user_credentials", "Your session is no longer valid. Please log in again.");
        return lastUser = w;
    }

    /** {"user_session": {email, password}} (or {single_access_token} / the user_credentials query): the UserSession. */
    private Res login(Req r, Matcher m) {
        JsonObject body = r.json();
        JsonObject in = body.has("user_session") ? sub(body, "user_session") : body;
        if (str(in, "single_access_token") != null || r.q("user_credentials") != null) {
            if (str(in, "single_access_token") == null) return ok(session(user(r)));
            JsonObject w = find(arr(d, "workers"), "token", str(in, "single_access_token"));
            if (w == null) throw error(403, "user_credentials", "Your session is no longer valid. Please log in again.");
            return ok(session(lastUser = w));
        }
        String email = str(in, "email"), password = str(in, "password");
        if (email == null || email.isBlank()) throw error(422, "email", "E-mail can't be blank");
        if (password == null || password.isEmpty()) throw error(422, "password", "Password can't be blank");
        for (JsonElement e : arr(d, "workers")) {
            JsonObject w = e.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(str(w, "email")) && password.equals(str(w, "password"))) return ok(session(lastUser = w));
        }
        throw error(422, "base", "Your e-mail address or password is incorrect");
    }

    /** The UserSession shape: the user, the account, permissions and the lists the app keeps (workers, groups, ...). */
    private JsonObject session(JsonObject w) {
        JsonArray workers = new JsonArray(), contacts = new JsonArray();
        for (JsonElement e : arr(d, "workers")) {
            JsonObject o = e.getAsJsonObject();
            workers.add(pick(o, "id", "name", "tags"));
            if (!o.get("id").equals(w.get("id"))) contacts.add(put(pick(o, "id", "name"), "dispatcher", false));
        }
        for (JsonElement e : arr(d, "dispatchers")) contacts.add(put(pick(sub(e, null), "id", "name"), "dispatcher", true));
        arr(w, "permissions");
        JsonObject s = pick(w, "id", "name", "email", "permissions", "mobile_customer_permission", "mobile_invoice_permission");
        copy(d, s, "account", "messages", "groups", "tags", "partners", "mobile_versions");
        return put(s, "single_access_token", w.get("token"), "workers", workers, "messaging_contacts", contacts);
    }

    private static boolean visible(JsonObject job, JsonObject w) {
        return bool(job, "is_prototype") || w.get("id").equals(job.get("user_id"));
    }

    /** The job of the path's id when the worker may see it (templates only when allowed); 404 otherwise. */
    private JsonObject job(JsonObject w, Matcher m, boolean templatesToo) {
        JsonObject job = find(arr(d, "jobs"), Long.parseLong(m.group(1)));
        if (job == null || !visible(job, w) || (!templatesToo && bool(job, "is_prototype"))) {
            throw error(404, "job", "Job " + m.group(1) + " was not found");
        }
        return job;
    }

    private static List<JsonObject> steps(JsonObject job) {
        return objects(arr(job, "steps")).sorted(Comparator.comparingLong(s -> lng(s, "order") == null ? 0 : lng(s, "order"))).toList();
    }

    private static boolean completed(JsonObject job) { return steps(job).stream().allMatch(s -> str(s, "completed_at") != null); }

    /**
     * The child of list that in names by uuid or id, created (new id, and uuid when asked) when
     * missing; null, after removing it, when in has _destroy.
     */
    private JsonObject upsert(JsonArray list, JsonObject in, boolean withUuid) {
        JsonObject o = find(list, "uuid", str(in, "uuid"));
        if (o == null) o = find(list, lng(in, "id"));
        if (bool(in, "_destroy")) {
            if (o != null) list.remove(o);
            return null;
        }
        if (o == null) {
            o = obj("id", store.nextId());
            if (withUuid) o.addProperty("uuid", str(in, "uuid") != null ? str(in, "uuid") : UUID.randomUUID().toString());
            list.add(o);
        }
        return o;
    }

    /** PUT jobs/{id}.json: accept/decline, reassign, reschedule, events, notes, custom fields, hazards, signatures, images. */
    private Res putJob(Req r, Matcher m) {
        JsonObject w = user(r), job = job(w, m, false);
        if (r.isMultipart()) {
            imageField(job, r);
        } else {
            JsonObject in = need(r.json(), "job");
            if (in.has("confirmation")) confirm(job, in);
            if (in.has("user_id")) {
                JsonObject to = find(arr(d, "workers"), lng(in, "user_id"));
                if (to == null) throw error(422, "user_id", "is not a worker of this account");
                job.add("user_id", to.get("id"));
                if (!to.equals(w)) job.addProperty("confirmation", "pending");
            }
            copy(in, job, "cell_point_date", "planned_start_at", "planned_duration", "has_acknowledged_hazards");
            for (JsonElement e : arr(in, "events")) event(job, sub(e, null));
            for (JsonElement e : arr(in, "notes_attributes")) {
                JsonObject note = upsert(arr(job, "notes"), sub(e, null), true);
                if (note == null) continue;
                defaults(note, "created_at", new JsonPrimitive(now()), "created_by_user_id", w.get("id"));
                copy(sub(e, null), note, "body");
            }
            for (JsonElement e : arr(in, "custom_fields_attributes")) customField(job, sub(e, null));
            for (JsonElement e : arr(in, "hazards_attributes")) hazard(job, sub(e, null), w);
            for (JsonElement e : arr(in, "declaration_signatures_attributes")) {
                JsonObject s = upsert(arr(job, "hazard_signatures"), sub(e, null), true);
                if (s == null) continue;
                defaults(s, "permission", new JsonPrimitive("optional"));
                copy(sub(e, null), s, "signed_by_name");
                if (sub(e, null).has("signature")) s.add("value", sub(e, null).get("signature"));
            }
        }
        job.addProperty("updated_at", now());
        return ok(job);
    }

    /** {"confirmation": "accepted"|"declined"}, optionally with a canned_response_id (DeclineWithResponse). */
    private void confirm(JsonObject job, JsonObject in) {
        String c = str(in, "confirmation");
        if (!"accepted".equals(c) && !"declined".equals(c)) throw error(422, "confirmation", "must be accepted or declined");
        if ("declined".equals(c) && str(steps(job).get(0), "completed_at") != null) {
            throw error(422, "confirmation", "A started job can't be declined");
        }
        if (in.has("canned_response_id")) {
            JsonObject reason = find(arr(d, "canned_responses"), lng(in, "canned_response_id"));
            if (reason == null) throw error(422, "canned_response_id", "is not a canned response");
            job.add("decline_reason", reason.get("value"));
        }
        job.addProperty("confirmation", c);
        if ("accepted".equals(c)) job.remove("auto_decline_period");
    }

    /** A JobEvent {type: "pause"|"unpause", occurred_at}; pausing ends the open work period, unpausing opens one. */
    private void event(JsonObject job, JsonObject e) {
        String at = str(e, "occurred_at") != null ? str(e, "occurred_at") : now();
        if ("pause".equals(str(e, "type"))) {
            if (completed(job)) throw error(422, "job", "A completed job can't be paused");
            job.addProperty("is_paused", true);
            job.addProperty("paused_at", at);
            for (JsonElement p : arr(job, "periods")) defaults(sub(p, null), "ended_at", new JsonPrimitive(at));
        } else if ("unpause".equals(str(e, "type"))) {
            job.addProperty("is_paused", false);
            job.remove("paused_at");
            arr(job, "periods").add(obj("id", store.nextId(), "started_at", at));
        } else {
            throw error(422, "events", "type must be pause or unpause");
        }
    }

    private static boolean empty(JsonObject cf) {
        String type = String.valueOf(str(cf, "type"));
        if (type.equals("image")) return lng(cf, "attachment_id") == null;
        if (type.equals("checkbox")) return !"1".equals(str(cf, "value"));
        if (type.equals("multi_pick_list") || bool(cf, "has_multiple_values")) return arr(cf, "multiple_values").isEmpty();
        return str(cf, "value") == null || str(cf, "value").isBlank();
    }

    /** A CustomFieldUpdate; mandatory fields of a completed job are refused the way JobUpdateHandler reads it. */
    private void customField(JsonObject job, JsonObject in) {
        JsonObject cf = find(arr(job, "custom_fields"), lng(in, "id"));
        if (cf == null) throw error(404, "custom_field", "Custom field " + str(in, "id") + " was not found");
        if (bool(cf, "required") && completed(job)) throw error(422, "job", "Cannot update mandatory custom fields on a completed job");
        if (bool(cf, "read_only")) throw error(422, "custom_field", str(cf, "label") + " is read only");
        copy(in, cf, "value", "multiple_values", "has_multiple_values", "lat", "lng", "formatted_address");
    }

    /** A HazardUpdate {uuid, id?, description, fields_attributes, custom_fields_attributes, _destroy?}. */
    private void hazard(JsonObject job, JsonObject in, JsonObject w) {
        if (str(in, "uuid") == null && lng(in, "id") == null) throw error(422, "uuid", "can't be blank");
        JsonObject h = upsert(arr(job, "hazards"), in, true);
        if (h == null) return;
        defaults(h, "created_by_user_id", w.get("id"), "fields", new JsonArray(), "custom_fields", new JsonArray());
        copy(in, h, "description");
        for (JsonElement e : arr(in, "fields_attributes")) {
            JsonObject f = sub(e, null), field = upsert(arr(h, "fields"), f, true);
            if (field == null) continue;
            copy(f, field, "label", "value", "order");
            if (f.has("field_type")) field.add("type", f.get("field_type"));
        }
        for (JsonElement e : arr(in, "custom_fields_attributes")) {
            JsonObject f = sub(e, null), cf = find(arr(h, "custom_fields"), lng(f, "id"));
            if (cf == null) {
                cf = obj("type", f.get("field_type"));
                store.fillCustomField(cf, arr(h, "custom_fields").size() + 1);
                arr(h, "custom_fields").add(cf);
            }
            copy(f, cf, "label", "order", "value", "has_multiple_values", "multiple_values");
        }
    }

    /** The multipart image upload of a job's (or a job hazard's) image custom field. */
    private void imageField(JsonObject job, Req r) {
        String hazardUuid = r.part("job[hazards_attributes][][uuid]");
        String prefix = hazardUuid != null ? "job[hazards_attributes][][custom_fields_attributes][]" : "job[custom_fields_attributes][]";
        JsonArray fields = arr(job, "custom_fields");
        if (hazardUuid != null) {
            JsonObject h = find(arr(job, "hazards"), "uuid", hazardUuid);
            if (h == null) throw error(404, "hazard", "Hazard " + hazardUuid + " was not found");
            fields = arr(h, "custom_fields");
        }
        String id = r.part(prefix + "[id]");
        JsonObject cf = id == null ? null : find(fields, "id", id.replaceAll("\\.0$", ""));
        if (cf == null) throw error(404, "custom_field", "Custom field " + id + " was not found");
        cf.addProperty("attachment_id", attach(r, prefix + "[data]"));
        cf.addProperty("attachment_type", r.parts().get(prefix + "[data]").contentType());
        cf.addProperty("attachment_pending", false);
        for (String k : new String[]{"mobile_effective_at", "mobile_accuracy", "mobile_lat", "mobile_lng"}) {
            if (r.part(prefix + "[" + k + "]") != null) cf.addProperty(k, r.part(prefix + "[" + k + "]"));
        }
    }

    /**
     * complete_step / un_complete_step with a StepCompletion {step_id, completed_at}. A step before
     * which a step is still open, and the last step while a required field is empty, are refused
     * with the 422 bodies StepUpdateHandler reads. Un-completing a step also un-completes the later ones.
     */
    private Res step(Req r, Matcher m, boolean complete) {
        JsonObject job = job(user(r), m, false), in = r.json();
        List<JsonObject> steps = steps(job);
        JsonObject step = find(arr(job, "steps"), lng(in, "step_id"));
        if (step == null) throw error(404, "step", "Step " + str(in, "step_id") + " was not found on job " + m.group(1));
        int index = steps.indexOf(step);
        if (!complete) { for (JsonObject s : steps.subList(index, steps.size())) s.remove("completed_at"); } else if (str(step, "completed_at") == null) {
            String missing = steps.subList(0, index).stream().filter(s -> str(s, "completed_at") == null)
                    .map(s -> "'" + str(s, "id") + "'").collect(Collectors.joining(", "));
            if (!missing.isEmpty()) throw error(422, "job", "Cannot complete steps out of order. Please complete missing steps: " + missing);
            boolean last = index == steps.size() - 1;
            if (last) {
                String fields = arr(job, "custom_fields").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(cf -> bool(cf, "required") && !bool(cf, "hidden") && empty(cf))
                        .map(cf -> str(cf, "id")).collect(Collectors.joining(", "));
                if (!fields.isEmpty()) throw error(422, "job", "Job missing mandatory custom fields: " + fields);
            }
            String at = str(in, "completed_at") != null ? str(in, "completed_at") : now();
            step.addProperty("completed_at", at);
            JsonArray periods = arr(job, "periods");
            if (index == 0 && periods.isEmpty()) periods.add(obj("id", store.nextId(), "started_at", at));
            if (last) for (JsonElement p : periods) defaults(sub(p, null), "ended_at", new JsonPrimitive(at));
        }
        job.addProperty("updated_at", now());
        return ok(job);
    }

    /** POST jobs.json: a NewJob {"job": {...}}; the new job gets an id and is in jobs.json from then on. */
    private Res createJob(Req r, Matcher m) {
        JsonObject w = user(r), in = need(r.json(), "job");
        JsonObject template = find(arr(d, "jobs"), lng(in, "template_id"));
        if (template != null && !bool(template, "is_prototype")) template = null;
        long userId = lng(in, "user_id") != null ? lng(in, "user_id") : w.get("id").getAsLong();
        if (find(arr(d, "workers"), userId) == null) throw error(422, "user_id", "is not a worker of this account");
        JsonObject job = pick(in, "template_name", "planned_start_at", "planned_duration", "customer_id", "asset_id", "group_ids",
                "is_quote", "is_incident", "enable_hazards", "parent_job_id", "use_asset_location_step_id");
        if (template != null) defaults(job, "template_name", template.get("template_name"));
        put(job, "user_id", userId, "confirmation", userId == w.get("id").getAsLong() ? "accepted" : "pending");
        if (in.has("customer_attributes") && in.get("customer_attributes").isJsonObject()) job.addProperty("customer_id", newCustomer(sub(in, "customer_attributes")));
        JsonArray steps = arr(job, "steps");
        for (JsonElement e : arr(in, "steps_attributes")) {
            JsonObject s = sub(e, null), loc = sub(s, "location_attributes");
            steps.add(obj("name", s.get("step_type"), "order", steps.size(), "latitude", loc.get("lat"), "longitude", loc.get("lng"),
                    "formatted_address", loc.get("formatted_address"), "hazards_confirmation", s.get("hazards_confirmation"),
                    "completed_at", s.get("completed_at")));
        }
        for (JsonElement e : steps.isEmpty() && template != null ? arr(template, "steps") : new JsonArray()) {
            steps.add(pick(sub(e, null), "name", "order", "latitude", "longitude", "formatted_address", "hazards_confirmation"));
        }
        for (JsonElement e : arr(in, "custom_fields_attributes")) {
            JsonObject f = sub(e, null), cf = obj("type", f.get("field_type"));
            copy(f, cf, "label", "value", "multiple_values", "has_multiple_values", "pick_list_id", "order", "section_id",
                    "attachment_id", "lat", "lng", "formatted_address");
            copy(sub(f, "location_attributes"), cf, "lat", "lng", "formatted_address");
            for (String p : new String[]{"read_only", "hidden", "required"}) cf.addProperty(p, p.equals(str(f, "worker_permissions")));
            Store.Attachment a = store.attachments.get(lng(cf, "attachment_id"));
            if (a != null) cf.addProperty("attachment_type", a.contentType());
            if (template != null) copy(sub(find(arr(template, "custom_fields"), "label", str(f, "label")), null), cf, "pick_list_items", "custom_field_id");
            arr(job, "custom_fields").add(cf);
        }
        for (JsonElement e : arr(in, "hazards_attributes")) {
            JsonObject h = sub(e, null), hazard = put(pick(h, "uuid", "description"), "created_by_user_id", w.get("id"));
            for (JsonElement f : arr(h, "fields_attributes")) {
                arr(hazard, "fields").add(put(pick(sub(f, null), "uuid", "label", "value", "order"), "type", sub(f, null).get("field_type")));
            }
            arr(job, "hazards").add(hazard);
        }
        if (template != null && template.has("invoice")) {
            JsonObject invoice = sub(template, "invoice").deepCopy();
            invoice.remove("id");
            for (JsonElement li : arr(invoice, "line_items")) sub(li, null).remove("id");
            job.add("invoice", invoice);
        }
        job.addProperty("id", store.nextId());
        arr(d, "jobs").add(store.normalizeJob(job));
        return Res.json(201, job);
    }

    /** customer_attributes of a new job: a NewCustomer with billing/delivery contact attributes. */
    private long newCustomer(JsonObject in) {
        long id = store.nextId();
        JsonObject c = put(pick(in, "name", "notes", "third_party_id"), "id", id, "updated_at", now());
        for (String kind : new String[]{"delivery_contact", "billing_contact"}) {
            if (!in.has(kind + "_attributes")) continue;
            JsonObject a = sub(in, kind + "_attributes"), contact = pick(a, "first_name", "last_name", "email", "phone", "mobile", "fax");
            if (a.has("location_attributes")) contact.add("location", sub(a, "location_attributes").deepCopy());
            c.add(kind, contact);
        }
        arr(d, "customers").add(c);
        return id;
    }

    /** PUT jobs/{id}/invoice.json with an InvoiceUpdate {"invoice": {...}}; answers {"invoice": Invoice}. */
    private Res putInvoice(Req r, Matcher m) {
        JsonObject job = job(user(r), m, false);
        if (!job.has("invoice")) throw error(404, "invoice", "Job " + m.group(1) + " has no invoice");
        JsonObject invoice = sub(job, "invoice"), in = need(r.json(), "invoice");
        if (in.has("description") && !bool(invoice, "description_editable")) throw error(422, "description", "can't be changed");
        if (in.has("tax_rate") && !bool(invoice, "tax_rate_editable")) throw error(422, "tax_rate", "can't be changed");
        JsonArray changes = arr(in, "line_items_attributes");
        if (!changes.isEmpty() && !bool(invoice, "line_items_editable")) throw error(422, "line_items", "can't be changed");
        copy(in, invoice, "description", "tax_rate");
        for (JsonElement e : changes) {
            JsonObject li = sub(e, null);
            if (lng(li, "id") == null && bool(invoice, "must_use_pricebook") && !inPricebook(str(li, "code"))) {
                throw error(422, "line_items", "Item " + str(li, "code") + " must come from the price book");
            }
            JsonObject item = upsert(arr(invoice, "line_items"), li, false);
            if (item == null) continue;
            store.fillLineItem(item);
            copy(li, item, "code", "description", "requested_quantity", "actual_quantity", "unit_cost", "faf_record", "faf_enabled", "notes");
        }
        job.addProperty("updated_at", now());
        return ok(obj("invoice", invoice));
    }

    private boolean inPricebook(String code) {
        return arr(d, "pricebooks").asList().stream().map(b -> find(arr(sub(b, null), "items"), "code", code))
                .anyMatch(item -> item != null && !item.has("deleted_at"));
    }

    /** EmailUpdate {emails: "a@b.c,d@e.f"}: the e-mail is "sent" by being recorded under "emails". */
    private Res email(Req r, Matcher m, String kind) {
        JsonObject job = job(user(r), m, false);
        if (kind.equals("invoice") && !job.has("invoice")) throw error(404, "invoice", "Job " + m.group(1) + " has no invoice");
        String emails = str(r.json(), "emails");
        JsonArray to = new JsonArray();
        for (String a : emails == null ? new String[0] : emails.split("[,;\\s]+")) {
            if (!a.isEmpty() && !a.matches("[^@\\s]+@[^@\\s]+")) throw error(422, "emails", a + " is not an e-mail address");
            if (!a.isEmpty()) to.add(a);
        }
        if (to.isEmpty()) throw error(422, "emails", "can't be blank");
        arr(d, "emails").add(obj("job_id", job.get("id"), "kind", kind, "to", to, "sent_at", now()));
        return ok(new JsonObject());
    }

    private static byte[] invoicePdf(JsonObject job) {
        if (!job.has("invoice")) throw error(404, "invoice", "Job " + str(job, "id") + " has no invoice");
        JsonObject inv = sub(job, "invoice");
        List<String> lines = new ArrayList<>(List.of((bool(job, "is_quote") ? "Quote " : "Invoice ") + str(inv, "number")
                + " for job " + str(job, "display_id"), "Customer: " + str(job, "customer_name"), String.valueOf(str(inv, "description"))));
        double total = 0;
        for (JsonElement e : arr(inv, "line_items")) {
            JsonObject li = sub(e, null);
            double qty = li.has("actual_quantity") ? li.get("actual_quantity").getAsDouble() : 0;
            double cost = li.has("unit_cost") ? li.get("unit_cost").getAsDouble() : 0;
            total += qty * cost;
            lines.add(String.format(Locale.US, "%s  %s  %.2f x %.2f = %.2f", str(li, "code"), str(li, "description"), qty, cost, qty * cost));
        }
        double tax = inv.has("tax_rate") ? inv.get("tax_rate").getAsDouble() : 0;
        lines.add(String.format(Locale.US, "Subtotal %.2f, tax %.1f%%, total %.2f", total, tax, total * (1 + tax / 100)));
        return Blobs.pdf(lines);
    }

    private static byte[] receiptPdf(JsonObject job) {
        List<String> lines = new ArrayList<>(List.of("Job report for job " + str(job, "display_id") + " (" + str(job, "template_name") + ")",
                "Customer: " + str(job, "customer_name")));
        for (JsonObject s : steps(job)) {
            lines.add("Step " + str(s, "name") + ": " + (str(s, "completed_at") != null ? "completed " + str(s, "completed_at") : "not completed"));
        }
        for (JsonElement e : arr(job, "custom_fields")) {
            if (!bool(sub(e, null), "hidden")) lines.add(str(sub(e, null), "label") + ": " + String.valueOf(str(sub(e, null), "value")));
        }
        for (JsonElement e : arr(job, "notes")) lines.add("Note: " + str(sub(e, null), "body"));
        return Blobs.pdf(lines);
    }

    /**
     * A print template link (LoadTemplateActivity -> TemplateDownloadService, a plain GET without a
     * token): a zip holding {name}/{name}.html from data.json's "print_templates".
     */
    private Res printTemplate(Req r, Matcher m) {
        JsonElement html = sub(d, "print_templates").get(m.group(1));
        if (html == null) throw error(404, "template", "Template " + m.group(1) + " was not found");
        return Res.bytes("application/zip", Blobs.zip(m.group(1) + "/" + m.group(1) + ".html", html.getAsString()));
    }

    /** Stores the multipart file part under that name as an attachment; its id. */
    private long attach(Req r, String part) {
        Blobs.Part file = r.isMultipart() ? r.parts().get(part) : null;
        if (file == null || file.data().length == 0) throw error(422, part, "can't be blank");
        return store.addAttachment(file.contentType(), file.fileName(), file.data());
    }

    private Res postPod(Req r, Matcher m) {
        JsonObject job = job(user(r), m, false);
        JsonObject pod = obj("attachment_id", attach(r, "proof_of_delivery[data]"),
                "signed_at", r.part("proof_of_delivery[signed_at]"), "signed_by", r.part("proof_of_delivery[signed_by]"));
        job.add("proof_of_delivery", pod);
        return Res.json(201, pod);
    }

    /** Every size (thumbnail, large, original) is the stored file itself. */
    private Res getAttachment(Req r, Matcher m) {
        user(r);
        Store.Attachment a = store.attachments.get(Long.parseLong(m.group(1)));
        if (a == null) throw error(404, "attachment", "Attachment " + m.group(1) + " was not found");
        return Res.bytes(a.contentType(), a.bytes());
    }

    private static boolean matches(String query, String... texts) {
        String all = Stream.of(texts).map(String::valueOf).collect(Collectors.joining(" ")).toLowerCase(Locale.ROOT);
        return query == null || Stream.of(query.toLowerCase(Locale.ROOT).trim().split("\\s+")).allMatch(all::contains);
    }

    private Res customerSearch(Req r, Matcher m) {
        user(r);
        return ok(array(objects(arr(d, "customers")).map(c -> put(pick(c, "id", "name"), "location", sub(sub(c, "delivery_contact"), "location")))
                .filter(c -> matches(r.q("search"), str(c, "name"), str(sub(c, "location"), "formatted_address")))
                .map(c -> put(pick(sub(c, "location"), "lat", "lng"), "id", c.get("id"), "name", c.get("name"),
                        "address", sub(c, "location").get("formatted_address")))));
    }

    private Res assetSearch(Req r, Matcher m) {
        user(r);
        return ok(array(objects(arr(d, "assets"))
                .filter(a -> matches(r.q("search"), str(a, "name"), str(a, "address"), str(a, "serial"), str(a, "customer_name")))
                .map(a -> pick(a, "id", "name", "address", "customer_id", "customer_name", "group_ids", "lat", "lng"))));
    }

    private JsonObject book(Matcher m) {
        JsonObject book = find(arr(d, "pricebooks"), Long.parseLong(m.group(1)));
        if (book == null) throw error(404, "pricebook", "Price book " + m.group(1) + " was not found");
        return book;
    }

    private Res pricebooks(Req r, Matcher m) {
        user(r);
        return ok(array(objects(arr(d, "pricebooks")).map(b -> put(pick(b, "id", "name", "description", "updated_at"), "is_delta", false))));
    }

    /** The streamed price book; with changed_since only the items changed after it (deleted ones with deleted_at) and is_delta. */
    private Res pricebook(Req r, Matcher m) {
        user(r);
        Instant since = parseDate(r.q("changed_since"));
        return ok(put(pick(book(m), "id", "name", "description", "updated_at"), "is_delta", since != null, "items",
                array(objects(arr(book(m), "items")).filter(i -> since == null ? !i.has("deleted_at")
                        : parseDate(str(i, "updated_at")) == null || parseDate(str(i, "updated_at")).isAfter(since)))));
    }

    private Res pricebookPage(Req r, Matcher m) {
        user(r);
        List<JsonObject> items = objects(arr(book(m), "items")).filter(i -> !i.has("deleted_at")).toList();
        int page = r.q("page") == null ? 1 : (int) number(r, "page");
        if (page < 1) throw error(422, "page", "must be 1 or more");
        return ok(obj("pricebook_id", book(m).get("id"), "page", page, "total_pages", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE),
                "items", array(items.stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE))));
    }

    /** The worker's shift changes, oldest first; never empty (ShiftStateFetcher takes the newest). */
    private static JsonArray shifts(JsonObject w) {
        JsonArray shifts = arr(w, "shifts");
        if (shifts.isEmpty()) shifts.add(obj("shift_on", true, "updated_at", now()));
        return shifts;
    }

    /** {"shift": {action: "on"|"off", start_at, end_at?}, "device_time": ...}. */
    private Res postShift(Req r, Matcher m) {
        JsonObject w = user(r), body = r.json(), in = need(body, "shift");
        String action = String.valueOf(str(in, "action")).toLowerCase(Locale.ROOT);
        if (!action.equals("on") && !action.equals("off")) throw error(422, "action", "must be on or off");
        JsonObject state = obj("shift_on", action.equals("on"), "updated_at", str(in, "start_at") != null ? str(in, "start_at") : now(),
                "end_at", in.get("end_at"), "device_time", body.get("device_time"));
        shifts(w).add(state);
        return Res.json(201, state);
    }

    /** {"device": {token, installation_id, platform, os_version, model, app_version}}, kept under "devices" by id. */
    private Res putDevice(Req r, Matcher m) {
        JsonObject w = user(r), device = need(r.json(), "device");
        if (str(device, "token") == null) throw error(422, "token", "can't be blank");
        device.add("user_id", w.get("id"));
        device.addProperty("updated_at", now());
        if (!d.has("devices")) d.add("devices", new JsonObject());
        sub(d, "devices").add(m.group(1), device);
        return ok(device);
    }

    /** Octane2 {header: {device_id, session}, beacons: [...]}, gzipped; no token. Beacons land in "beacons". */
    private Res telemetry(Req r, Matcher m) {
        JsonObject in = r.json();
        objects(arr(in, "beacons")).forEach(b -> arr(d, "beacons").add(put(b.deepCopy(), "device_id", sub(in, "header").get("device_id"))));
        return ok(obj("received", arr(in, "beacons").size()));
    }

    private static boolean sees(JsonObject t, JsonObject w) {
        String id = str(w, "id");
        return arr(t, "archived_by").asList().stream().noneMatch(a -> a.getAsString().equals(id))
                && (bool(t, "all_workers") || sub(t, "users").has(id) || id.equals(str(t, "created_by_user_id")));
    }

    private JsonObject thread(JsonObject w, String id) {
        JsonObject t = find(arr(d, "threads"), "id", id);
        if (t == null || !sees(t, w)) throw error(404, "thread", "Thread " + id + " was not found");
        return t;
    }

    private static List<JsonObject> sortedMessages(JsonObject t) {
        return objects(arr(t, "messages")).sorted(Comparator.comparing(msg -> parseDate(str(msg, "created_at")),
                Comparator.nullsFirst(Comparator.naturalOrder()))).toList();
    }

    /** The MessagingThread header as the worker sees it: read flag, summary and last reply computed. */
    private static JsonObject header(JsonObject t, JsonObject w) {
        JsonObject h = t.deepCopy();
        h.remove("messages");
        h.remove("archived_by");
        List<JsonObject> messages = sortedMessages(t);
        String id = str(w, "id");
        h.addProperty("read", messages.stream().allMatch(msg -> id.equals(str(msg, "from_user_id")) || sub(msg, "read_by_users").has(id)));
        if (messages.isEmpty()) return h;
        JsonObject last = messages.get(messages.size() - 1);
        String body = String.valueOf(str(last, "body"));
        return put(h, "summary", body.length() > 80 ? body.substring(0, 80) : body, "last_reply_user_name", last.get("from_user_name"),
                "last_reply_user_id", last.get("from_user_id"), "last_reply_at", last.get("created_at"), "updated_at", last.get("created_at"));
    }

    private Res threads(Req r, Matcher m) {
        JsonObject w = user(r);
        return ok(array(objects(arr(d, "threads")).filter(t -> sees(t, w)).map(t -> header(t, w))));
    }

    /** The thread with its newest 50 messages, oldest first; with before=<message id> the 50 before that message. */
    private Res messages(Req r, Matcher m) {
        JsonObject w = user(r), t = thread(w, m.group(1));
        List<JsonObject> list = sortedMessages(t);
        if (r.q("before") != null) {
            JsonObject before = find(arr(t, "messages"), "id", r.q("before"));
            if (before == null) throw error(404, "before", "Message " + r.q("before") + " was not found");
            list = list.subList(0, list.indexOf(before));
        }
        JsonObject out = header(t, w);
        list.subList(Math.max(0, list.size() - 50), list.size()).forEach(arr(out, "messages")::add);
        return ok(out);
    }

    /** {"messaging_thread": {id, subject, user_ids, all_dispatchers, job_id?, partner_id?, ...}}; an id already known is answered as is. */
    private Res createThread(Req r, Matcher m) {
        JsonObject w = user(r), in = need(r.json(), "messaging_thread");
        String id = str(in, "id") != null ? str(in, "id") : UUID.randomUUID().toString();
        JsonObject existing = find(arr(d, "threads"), "id", id);
        if (existing != null) return ok(header(existing, w));
        JsonObject users = obj(str(w, "id"), w.get("name"));
        for (JsonElement u : arr(in, "user_ids")) {
            JsonObject person = find(arr(d, "workers"), u.getAsLong());
            if (person == null) person = find(arr(d, "dispatchers"), u.getAsLong());
            if (person == null) throw error(422, "user_ids", u.getAsString() + " is not a user of this account");
            users.add(u.getAsString(), person.get("name"));
        }
        JsonObject t = put(pick(in, "subject", "partner_id", "job_id", "all_dispatchers", "to_partner_customer"), "id", id,
                "type", "thread", "all_workers", false, "users", users, "created_by_user_id", w.get("id"), "updated_at", now());
        arr(d, "threads").add(t);
        return Res.json(201, header(t, w));
    }

    /** reply {"message": {id, body}}, read, typing and archive of one thread. */
    private Res threadAction(Req r, Matcher m) {
        JsonObject w = user(r), t = thread(w, m.group(1));
        String now = now(), uid = str(w, "id");
        switch (m.group(2)) {
            case "reply" -> {
                JsonObject in = need(r.json(), "message");
                if (str(in, "body") == null || str(in, "body").isBlank()) throw error(422, "body", "can't be blank");
                JsonObject existing = find(arr(t, "messages"), "id", str(in, "id"));
                if (existing != null) return ok(existing);
                JsonObject msg = obj("id", str(in, "id") != null ? str(in, "id") : UUID.randomUUID().toString(), "body", in.get("body"),
                        "thread", t.get("id"), "created_at", now, "server_created_at", now, "updated_at", now, "sender_id", w.get("id"),
                        "sender_type", "User", "from_user_id", w.get("id"), "from_user_name", w.get("name"), "type", "message",
                        "read_by_users", obj(uid, now));
                arr(t, "messages").add(msg);
                t.addProperty("updated_at", now);
                return Res.json(201, msg);
            }
            case "read" -> {
                for (JsonElement e : arr(t, "messages")) {
                    if (!sub(e, null).has("read_by_users")) sub(e, null).add("read_by_users", new JsonObject());
                    defaults(sub(sub(e, null), "read_by_users"), uid, new JsonPrimitive(now));
                }
            }
            case "archive" -> arr(t, "archived_by").add(w.get("id"));
            default -> t.addProperty("last_typing_at", now);
        }
        return ok(new JsonObject());
    }

    private static String displayName(JsonObject p) {
        String street = Stream.of(str(p, "house_number"), str(p, "road")).filter(s -> s != null).collect(Collectors.joining(" "));
        return Stream.of(str(p, "name"), street, str(p, "suburb"), str(p, "city"), str(p, "postcode"), str(p, "country"))
                .filter(s -> s != null && !s.isBlank()).distinct().collect(Collectors.joining(", "));
    }

    /** Places whose address holds every word of the query, or (query null) all places nearest to lat/lng first. */
    private List<JsonObject> places(String query, double lat, double lng) {
        return objects(arr(d, "places")).filter(p -> query == null || matches(query, displayName(p)))
                .sorted(Comparator.comparingDouble(p -> query == null ? distance(p, lat, lng) : 0)).toList();
    }

    private static double distance(JsonObject p, double lat, double lng) {
        return Math.hypot(p.get("lat").getAsDouble() - lat, p.get("lng").getAsDouble() - lng);
    }

    private static double number(Req r, String name) {
        try {
            return Double.parseDouble(r.q(name));
        } catch (RuntimeException e) {
            throw error(400, name, "must be a number");
        }
    }

    /** places/search.json by address (address, region, bounds) or by point (lat, lng): [{name, formatted_address, lat, lng}]. */
    private Res places(Req r, Matcher m) {
        user(r);
        String address = r.q("address");
        return ok(array(places(address, address == null ? number(r, "lat") : 0, address == null ? number(r, "lng") : 0).stream()
                .map(p -> put(pick(p, "name", "lat", "lng"), "formatted_address", displayName(p)))));
    }

    /** A Nominatim result: lat/lon as text, display_name, name and the address parts. */
    private static JsonObject nominatim(JsonObject p) {
        // The address object is always included here, whereas Nominatim's search adds it only when
        // addressdetails=1 is asked for.
        return obj("place_id", p.get("id"), "lat", str(p, "lat"), "lon", str(p, "lng"), "display_name", displayName(p), "name", p.get("name"),
                "address", pick(p, "house_number", "road", "suburb", "city", "state", "postcode", "country", "country_code"));
    }

    /** Nominatim /reverse?lat=&lon=: the nearest place within about 5 km, or {"error": ...} as Nominatim answers nothing near. */
    private Res geoReverse(Req r, Matcher m) {
        // The zoom parameter is not read and the nearest place is picked by plain distance in
        // degrees with a fixed 0.05 cutoff, unlike Nominatim, which chooses the object by the
        // detail level that zoom asks for.
        double lat = number(r, "lat"), lon = number(r, "lon");
        List<JsonObject> near = places(null, lat, lon);
        return ok(near.isEmpty() || distance(near.get(0), lat, lon) > 0.05 ? obj("error", "Unable to geocode") : nominatim(near.get(0)));
    }
}
