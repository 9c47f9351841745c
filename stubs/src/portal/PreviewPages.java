/*
 * An href asked with preview=true gets a random id, which is stored with the user and file in the
 * previews document. The pcc requests then name that session as "u" plus the id and get the page
 * count or one PNG page, with all pages redrawn from the file on each request. An image is one
 * page. UTF-8 text with no NUL bytes and at most 8 MiB is wrapped at 80 columns into 40-line
 * pages, with at least one page.
 */
package portal;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E21-E23, the portal's document renderer as a plain stand-in: a viewing session names one file,
 * and its pages are PNGs drawn from it (an image is its one page; text is cut into pages of
 * {@link #LINES} lines, long lines wrapped). Sessions are kept in the side file previews.json.
 */
final class PreviewPages {
    static final String PCC = "/ServicesPortal/pcc/";
    static final int LINES = 40, COLUMNS = 80, WIDTH = 680, HEIGHT = 880;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PreviewPages() {
    }

    /** What E21-E23 answer: the pcc paths, and a webdav href asked with preview=true. */
    static boolean handles(String path, String query) {
        return path.startsWith(PCC) || path.startsWith(Drive.WEBDAV + "/") && "true".equals(Rpc.form(query).get("preview"));
    }

    /** actionsAllowed.previewStatus of a listed item (protocol.md §5.2). */
    static JSONObject status(Path file) throws JSONException {
        boolean folder = file == null || Files.isDirectory(file);
        boolean preview = !folder && (image(file) || text(file) != null);
        return new JSONObject().put("preview", preview).put("failure", folder ? "NotAFile" : preview ? "None" : "UnsupportedFileType");
    }

    static void serve(HttpExchange ex, Store store, Drive drive, String user, String path, String query) throws Exception {
        Map<String, String> q = Rpc.form(query);
        if (!path.startsWith(PCC)) {
            // E21: a session for the file behind the href
            Drive.Item it = drive.resolve(user, Drive.segments(path, true), "true".equals(q.get("showDeleted")));
            if (!status(it.file()).getBoolean("preview")) throw new Rpc.Failure(415, "No preview for this file");
            byte[] b = new byte[12];
            RANDOM.nextBytes(b);
            String id = new java.math.BigInteger(1, b).toString(36);
            synchronized (store) {
                store.doc("previews").put(id, new JSONObject().put("user", user).put("file", it.file().toString()));
                store.save("previews");
            }
            Rpc.json(ex, new JSONObject().put("viewingSessionId", id));
            return;
        }
        String doc = q.getOrDefault("DocumentID", "");
        JSONObject session = doc.startsWith("u") ? store.doc("previews").optJSONObject(doc.substring(1)) : null;
        if (session == null || !session.getString("user").equals(user)) throw new Rpc.Failure(404, "No viewing session: " + doc);
        List<BufferedImage> pages = pages(Path.of(session.getString("file")));
        if (path.equals(PCC + "Document/q/Attributes")) {
            // E22
            Rpc.json(ex, new JSONObject().put("pageCount", String.valueOf(pages.size())));
        } else if (path.startsWith(PCC + "Page/q/")) {
            // E23: 0-based page index
            int n;
            try {
                n = Integer.parseInt(path.substring((PCC + "Page/q/").length()));
            } catch (NumberFormatException e) {
                throw new Rpc.Failure(400, "Bad page: " + path);
            }
            if (n < 0 || n >= pages.size()) throw new Rpc.Failure(404, "No page " + n);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(pages.get(n), "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            throw new Rpc.Failure(404, "Not found: " + path);
        }
    }

    private static boolean image(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return ImageIO.getImageReaders(ImageIO.createImageInputStream(in)).hasNext();
        } catch (IOException e) {
            return false;
        }
    }

    /** The file as text, or null when it is not UTF-8 text (or too large to draw). */
    private static String text(Path file) {
        try {
            if (Files.size(file) > (8 << 20)) return null;
            byte[] bytes = Files.readAllBytes(file);
            for (byte b : bytes) if (b == 0) return null;
            return UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    static List<BufferedImage> pages(Path file) throws Exception {
        if (image(file)) return List.of(ImageIO.read(file.toFile()));
        String text = text(file);
        if (text == null) throw new Rpc.Failure(415, "No preview for this file");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(COLUMNS, line.length())));
                line = line.substring(Math.min(COLUMNS, line.length()));
            } while (!line.isEmpty());
        }
        List<BufferedImage> pages = new ArrayList<>();
        for (int from = 0; from == 0 || from < lines.size(); from += LINES) {
            pages.add(page(lines.subList(from, Math.min(lines.size(), from + LINES))));
        }
        return pages;
    }

    private static BufferedImage page(List<String> lines) {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        for (int i = 0; i < lines.size(); i++) {
            int y = 40 + i * 20;
            try {
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
                g.drawString(lines.get(i), 20, y);
            } catch (Throwable noFonts) {
                // a machine without fonts: a small block for each letter
                char[] c = lines.get(i).toCharArray();
                for (int x = 0; x < c.length; x++) if (!Character.isWhitespace(c[x])) g.fillRect(20 + x * 8, y - 10, 6, 10);
            }
        }
        g.dispose();
        return img;
    }
}
