package portal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The stub's side files: one JSON object per name, kept as dataDir/NAME.json. */
final class Store {
    private final Path dir;
    private final Map<String, JSONObject> docs = new HashMap<>();

    Store(Path dir) {
        this.dir = dir;
    }

    synchronized JSONObject doc(String name) throws IOException, JSONException {
        JSONObject doc = docs.get(name);
        if (doc == null) {
            Path file = dir.resolve(name + ".json");
            doc = Files.exists(file) ? new JSONObject(Files.readString(file)) : new JSONObject();
            docs.put(name, doc);
        }
        return doc;
    }

    synchronized void save(String name) throws IOException, JSONException {
        Files.writeString(dir.resolve(name + ".json"), doc(name).toString(2));
    }

    synchronized void clear(String name) throws IOException, JSONException {
        docs.put(name, new JSONObject());
        save(name);
    }
}
