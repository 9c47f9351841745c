/*
 * Static helpers turn the XML request envelope into JSON and parse query forms. They write JSON
 * command results, rc/msg XML error bodies and HTML pages, and send gives -1 as the length when
 * the body is empty.
 */
package portal;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The wire forms: the XML request envelope, JSON replies, XML error bodies, forms and pages. */
final class Rpc {
    private Rpc() {
    }

    /** An answer of status >= 400; the message reaches the app through the error body. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Reads {@code <obj><att id="name"><val>…</val></att><att id="param">…</att></obj>} as JSON:
     * obj -> JSONObject (its class as "$class"), list -> JSONArray, val -> String; an empty att is
     * left out.
     */
    static JSONObject envelope(byte[] body) throws Failure {
        String xml = new String(body, UTF_8);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return (JSONObject) value(root);
        } catch (Exception e) {
            throw new Failure(400, "Bad request: " + e.getMessage());
        }
    }

    private static Object value(Element e) throws Exception {
        switch (e.getTagName()) {
            case "val":
                return e.getTextContent();
            case "list": {
                JSONArray list = new JSONArray();
                for (Element c = firstElement(e.getFirstChild()); c != null; c = firstElement(c.getNextSibling()))
                    list.put(value(c));
                return list;
            }
            case "obj": {
                JSONObject obj = new JSONObject();
                if (e.hasAttribute("class")) obj.put("$class", e.getAttribute("class"));
                for (Element att = firstElement(e.getFirstChild()); att != null; att = firstElement(att.getNextSibling())) {
                    Element v = firstElement(att.getFirstChild());
                    if (v != null) obj.put(att.getAttribute("id"), value(v));
                }
                return obj;
            }
            default:
                throw new IllegalArgumentException("unexpected <" + e.getTagName() + ">");
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    /** The reply the app reads on errors and after uploads: its elements found by their "id" attributes. */
    static String rcXml(String rc, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<obj><att id=\"rc\"><val>" + esc(rc) + "</val></att><att id=\"msg\"><val>" + esc(msg) + "</val></att></obj>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> form(String s) {
        Map<String, String> form = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return form;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A command's result: a JSON object or array as is, a String as a JSON string, null as no body. */
    static void json(HttpExchange ex, Object result) throws IOException {
        String body = result == null ? "" : result instanceof String ? JSONObject.quote((String) result) : result.toString();
        send(ex, 200, "application/json", body);
    }

    static void error(HttpExchange ex, int status, String msg) throws IOException {
        send(ex, status, "text/xml", rcXml(String.valueOf(status), msg));
    }

    static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }
}
