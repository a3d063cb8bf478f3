package com.drabelia.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.RawRes;

import com.drabelia.android.App;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.Step;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills an HTML print template with a job and writes the result as an .html file into
 * App.getSharedDirectory(), from where the print preview loads it.
 * <p>
 * Template syntax (the built-in res/raw/receipt.html and receipt_narrow.html use it, and so can a
 * custom template):
 * <ul>
 * <li>{{name}} is replaced by the value of name, HTML-escaped. An unknown name gives "".</li>
 * <li>{{#list}}...{{/list}} repeats its content once per item of list, and drops it when the list
 * is empty; inside, the item's values and all outer values can be used. Blocks nest.</li>
 * <li>{{^list}}...{{/list}} is kept only when list is empty.</li>
 * </ul>
 * Values: job.id, job.display_id, job.template_name, job.type, job.status, job.customer_name,
 * job.label_1, job.label_2, job.label_3, job.asset_name, job.address, job.planned_start_at,
 * job.planned_duration, job.actual_start_at, job.actual_end_at, job.duration, worker.name,
 * account.name, printed_at.
 * Lists: customer (customer.name, customer.address, customer.notes, customer.email; one item at
 * most), steps (step.number, step.name, step.address, step.status, step.completed_at), fields
 * (field.label, field.value, field.kind = "header" or "field"), notes (note.body,
 * note.created_at), signatures (signature.name, signature.signed_at), invoice (invoice.number,
 * invoice.description, invoice.subtotal, invoice.tax_rate, invoice.tax, invoice.total; one item
 * at most) with lines inside it (line.code, line.description, line.quantity, line.unit_cost,
 * line.price), and pricing (no values; one item when prices may be shown).
 */
public class PrintGenerator {
    private static final String TAG = "PrintGenerator";

    private static final Pattern BLOCK = Pattern.compile("\\{\\{([#^])([a-z_]+)\\}\\}(.*?)\\{\\{/\\2\\}\\}", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("\\{\\{\\s*([a-z0-9_.]+)\\s*\\}\\}");

    /**
     * The first file (by path) under the directory, searched recursively, whose name ends in
     * ".ext"; null when there is none.
     */
    public static File findTemplate(File dir, String ext) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        String suffix = "." + ext.toLowerCase(Locale.US);
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findTemplate(file, ext);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fills a built-in template (R.raw.receipt or R.raw.receipt_narrow).
     */
    public static File writeTemplate(@RawRes int res, Job job, PrefsHelper prefs, Context context) {
        String name = context.getResources().getResourceEntryName(res);
        String template;
        try (InputStream in = context.getResources().openRawResource(res)) {
            template = IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            VWLog.e(TAG, "Unable to read template " + name, e);
            template = errorPage("The print template could not be read.");
        }
        return write(name, template, job, prefs, context);
    }

    /**
     * Fills a custom template file, such as one found with findTemplate.
     */
    public static File writeTemplate(File template, Job job, PrefsHelper prefs, Context context) {
        String text;
        String name = "custom";
        if (template == null) {
            text = errorPage("No custom print template is installed.");
        } else {
            name = template.getName().replaceFirst("\\.[^.]*$", "");
            try {
                text = FileUtils.readFileToString(template, StandardCharsets.UTF_8);
            } catch (IOException e) {
                VWLog.e(TAG, "Unable to read template " + template, e);
                text = errorPage("The print template could not be read.");
            }
        }
        return write(name, text, job, prefs, context);
    }

    private static File write(String name, String template, Job job, PrefsHelper prefs, Context context) {
        String html = render(template, new Frame(buildScope(job, prefs, context), null));
        File out = new File(App.getSharedDirectory(), name + "_" + job._id + ".html");
        try {
            FileUtils.writeStringToFile(out, html, StandardCharsets.UTF_8);
        } catch (IOException e) {
            VWLog.e(TAG, "Unable to write " + out, e);
        }
        return out;
    }

    private static String errorPage(String message) {
        return "<html><body><p>" + escape(message) + "</p></body></html>";
    }

    // region Template engine

    /**
     * The values and lists of one level of data: the job, or one item of a list.
     */
    private static class Scope {
        final Map<String, String> values = new HashMap<>();
        final Map<String, List<Scope>> lists = new HashMap<>();

        void put(String key, Object value) {
            values.put(key, value == null ? "" : value.toString());
        }

        Scope addItem(String list) {
            Scope item = new Scope();
            List<Scope> items = lists.get(list);
            if (items == null) {
                items = new ArrayList<>();
                lists.put(list, items);
            }
            items.add(item);
            return item;
        }
    }

    /**
     * The scopes open at one point of the template, innermost first: inside a block the item's
     * values come first, then those of every enclosing block.
     */
    private static class Frame {
        final Scope scope;
        final Frame outer;

        Frame(Scope scope, Frame outer) {
            this.scope = scope;
            this.outer = outer;
        }

        String value(String key) {
            for (Frame f = this; f != null; f = f.outer) {
                if (f.scope.values.containsKey(key)) {
                    return f.scope.values.get(key);
                }
            }
            return "";
        }

        List<Scope> list(String key) {
            for (Frame f = this; f != null; f = f.outer) {
                if (f.scope.lists.containsKey(key)) {
                    return f.scope.lists.get(key);
                }
            }
            return new ArrayList<>();
        }
    }

    private static String render(String template, Frame frame) {
        StringBuilder out = new StringBuilder();
        Matcher block = BLOCK.matcher(template);
        int last = 0;
        while (block.find()) {
            out.append(renderValues(template.substring(last, block.start()), frame));
            List<Scope> items = frame.list(block.group(2));
            if ("#".equals(block.group(1))) {
                for (Scope item : items) {
                    out.append(render(block.group(3), new Frame(item, frame)));
                }
            } else if (items.isEmpty()) {
                out.append(render(block.group(3), frame));
            }
            last = block.end();
        }
        out.append(renderValues(template.substring(last), frame));
        return out.toString();
    }

    private static String renderValues(String text, Frame frame) {
        Matcher value = VALUE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (value.find()) {
            value.appendReplacement(out, Matcher.quoteReplacement(escape(frame.value(value.group(1)))));
        }
        value.appendTail(out);
        return out.toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return TextUtils.htmlEncode(s).replace("\n", "<br>");
    }

    // endregion

    // region Job data

    private static Scope buildScope(Job job, PrefsHelper prefs, Context context) {
        Scope root = new Scope();

        root.put("job.id", job._id);
        root.put("job.display_id", job.display_id);
        root.put("job.template_name", job.template_name);
        root.put("job.type", job.is_quote ? "Quote" : job.is_incident ? "Incident" : "Job");
        root.put("job.status", status(job));
        root.put("job.customer_name", job.customer_name);
        root.put("job.label_1", job.label_1);
        root.put("job.label_2", job.label_2);
        root.put("job.label_3", job.label_3);
        root.put("job.asset_name", job.asset_name);
        root.put("job.address", job.steps != null ? job.getFirstAddress() : "");
        root.put("job.planned_start_at", dateTime(context, job.planned_start_at));
        root.put("job.planned_duration", job.planned_duration == null ? "" : TimeFunctions.formatDurationWithUnit(job.planned_duration));
        if (job.steps != null && !job.steps.isEmpty()) {
            root.put("job.actual_start_at", dateTime(context, job.getActualStartAt()));
            root.put("job.actual_end_at", dateTime(context, job.getActualEndAt()));
            if (job.getActualStartAt() != null && job.getActualEndAt() != null) {
                long seconds = (job.getActualEndAt().getTime() - job.getActualStartAt().getTime()) / 1000;
                root.put("job.duration", TimeFunctions.formatDurationWithUnit(seconds));
            }
        }
        root.put("worker.name", prefs.getUserFullName());
        root.put("account.name", prefs.getAccountName());
        root.put("printed_at", dateTime(context, new Date()));

        addCustomer(root, job);
        addSteps(root, job, context);
        addFields(root, job, context);
        addNotes(root, job, context);
        addSignatures(root, job, context);
        addInvoice(root, job, prefs);
        return root;
    }

    private static String status(Job job) {
        if (job.is_canceled) {
            return "Canceled";
        }
        if (job.steps == null || job.steps.isEmpty()) {
            return "";
        }
        if (job.isCompleted()) {
            return "Completed";
        }
        return job.isStarted() ? "Started" : "Not started";
    }

    private static void addCustomer(Scope root, Job job) {
        if (job.customer_id == null && job.customer_name == null) {
            return;
        }
        Customer customer = null;
        if (job.customer_id != null) {
            try {
                customer = Daos.get(Customer.class).queryForId(job.customer_id);
            } catch (SQLException e) {
                VWLog.e(TAG, "Unable to load customer " + job.customer_id, e);
            }
        }
        Scope item = root.addItem("customer");
        item.put("customer.name", customer != null && customer.name != null ? customer.name : job.customer_name);
        if (customer != null) {
            item.put("customer.address", customer.formatted_address);
            item.put("customer.notes", customer.notes);
            item.put("customer.email", customer.getDeliveryEmail());
        }
    }

    private static void addSteps(Scope root, Job job, Context context) {
        if (job.steps == null) {
            return;
        }
        int number = 1;
        for (Step step : job.steps) {
            Scope item = root.addItem("steps");
            item.put("step.number", number++);
            item.put("step.name", step.name);
            item.put("step.address", step.formatted_address);
            item.put("step.status", step.isCompleted() ? "Completed" : "Not completed");
            item.put("step.completed_at", dateTime(context, step.completed_at));
        }
    }

    /**
     * The fields the worker can see: hidden fields and those in sections that conditional logic
     * hides are left out.
     */
    private static void addFields(Scope root, Job job, Context context) {
        if (job.custom_fields == null || job.custom_fields.isEmpty()) {
            return;
        }
        boolean conditionsKnown = job.conditions != null;
        if (conditionsKnown) {
            ConditionalLogicValidator.buildCache(job);
        }
        for (CustomField field : job.getCustom_fields()) {
            if (field.isHidden()) {
                continue;
            }
            if (conditionsKnown && !ConditionalLogicValidator.isConditionallyVisible(field)) {
                continue;
            }
            Scope item = root.addItem("fields");
            item.put("field.label", field.getLabel());
            if (CustomField.SECTION_HEAD_TYPE.equals(field.getType())) {
                item.put("field.kind", "header");
                item.put("field.value", "");
            } else {
                item.put("field.kind", "field");
                if ("image".equals(field.getType())) {
                    item.put("field.value", field.completed() ? "(attached)" : "");
                } else {
                    item.put("field.value", field.getDisplayValue(context));
                }
            }
        }
    }

    private static void addNotes(Scope root, Job job, Context context) {
        if (job.notes == null) {
            return;
        }
        for (JobNote note : job.notes) {
            Scope item = root.addItem("notes");
            item.put("note.body", note.body);
            item.put("note.created_at", dateTime(context, note.createdAt));
        }
    }

    private static void addSignatures(Scope root, Job job, Context context) {
        if (job._id == null) {
            return;
        }
        for (ProofOfDelivery pod : DB.podsForJob(context, job._id)) {
            Scope item = root.addItem("signatures");
            item.put("signature.name", pod.getName());
            item.put("signature.signed_at", pod.getTime() > 0 ? dateTime(context, new Date(pod.getTime())) : "");
        }
    }

    /**
     * Quotes price the requested quantities, jobs the actual ones, as the invoice tab does. Prices
     * are left empty where the user may see the invoice without pricing, and there is no invoice
     * where the user may not see it at all.
     */
    private static void addInvoice(Scope root, Job job, PrefsHelper prefs) {
        Invoice invoice = job.invoice;
        boolean showPrices = !prefs.hasInvoiceWithoutPricingPermission();
        if (showPrices) {
            root.addItem("pricing");
        }
        if (invoice == null || prefs.hasNoneInvoicePermission()) {
            return;
        }
        String currency = prefs.getCurrencySymbol();
        Scope item = root.addItem("invoice");
        item.put("invoice.number", invoice.number);
        item.put("invoice.description", invoice.description);

        double subtotal = 0;
        if (invoice.line_items != null) {
            for (LineItem lineItem : invoice.line_items) {
                Double quantity = job.is_quote ? lineItem.requested_quantity : lineItem.actual_quantity;
                Double price = lineItem.getLinePrice(job.is_quote);
                if (price != null) {
                    subtotal += price;
                }
                Scope line = item.addItem("lines");
                line.put("line.code", lineItem.code);
                line.put("line.description", lineItem.description);
                line.put("line.quantity", quantity == null ? "" : number(quantity));
                line.put("line.unit_cost", showPrices ? money(currency, lineItem.unit_cost) : "");
                line.put("line.price", showPrices && price != null ? money(currency, price) : "");
            }
        }
        double tax = subtotal / 100.0 * invoice.tax_rate;
        item.put("invoice.tax_rate", showPrices ? number(invoice.tax_rate) + "%" : "");
        item.put("invoice.subtotal", showPrices ? money(currency, subtotal) : "");
        item.put("invoice.tax", showPrices ? money(currency, tax) : "");
        item.put("invoice.total", showPrices ? money(currency, Math.max(0, subtotal + tax)) : "");
    }

    private static String dateTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    private static String money(String currency, double amount) {
        return String.format(Locale.getDefault(), "%s%,.2f", currency, amount);
    }

    private static String number(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    // endregion
}
