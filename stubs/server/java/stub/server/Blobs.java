// Stand-in for the app's REST server (the company server behind network/rest/VworkService): the
// byte-level pieces it needs: multipart request bodies, gzip and a tiny PDF.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Blobs {
    private Blobs() {
    }

    /** One part of a multipart/form-data body. */
    record Part(String name, String fileName, String contentType, byte[] data) {
        /**
         * The part as text. Retrofit 1 sends non-file parts through the Gson converter, so a String
         * arrives as a JSON string ("\"abc\"") and a number as JSON; both are unwrapped here.
         */
        String text() {
            String s = new String(data, StandardCharsets.UTF_8);
            if (contentType != null && contentType.contains("json")) {
                try {
                    JsonElement e = JsonParser.parseString(s);
                    return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
            return s;
        }
    }

    private static final Pattern PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    /** Parts by name; for a repeated name the last one wins. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        // ISO-8859-1 maps each byte to one char and back, so the body can be cut up as text.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : b.find() ? text.split("(^|\r\n)--" + Pattern.quote(b.group(1))) : new String[0]) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String name = null, fileName = null, type = null;
            for (String line : chunk.substring(0, headerEnd).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                for (Matcher m = PARAM.matcher(line); line.toLowerCase().startsWith("content-disposition:") && m.find(); ) {
                    if (m.group(1).equals("name")) name = m.group(2);
                    else fileName = m.group(2);
                }
            }
            if (name != null) parts.put(name, new Part(name, fileName, type, chunk.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /** Unzips a gzip body (the telemetry adapter gzips every request body); anything else is returned as is. */
    static byte[] gunzipIfNeeded(byte[] body, String contentEncoding) throws IOException {
        boolean magic = body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
        if (!magic && (contentEncoding == null || !contentEncoding.contains("gzip"))) return body;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return in.readAllBytes();
        }
    }

    /** A zip archive holding one text file. */
    static byte[] zip(String path, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(path));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF (Helvetica, A4) showing the given lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder esc = new StringBuilder();
            for (char c : line.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') esc.append('\\').append(c);
                else esc.append(c < 32 || c > 126 ? '?' : c);
            }
            text.append('(').append(esc).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
