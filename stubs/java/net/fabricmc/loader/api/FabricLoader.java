// Stand-in for the mod loader; the real loader is not served here.
// Reads fabric.mod.json from the class path and creates the entrypoints it names.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private final Map<String, List<Object>> entrypoints = new HashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Sets the game folder and forgets the entrypoints made before. */
    public void reset(Path gameDir) {
        this.gameDir = gameDir;
        entrypoints.clear();
    }

    /** The entrypoints of this key from every fabric.mod.json on the class path, made once. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> made = entrypoints.computeIfAbsent(key, this::create);
        List<T> out = new ArrayList<>();
        for (Object o : made) {
            out.add(type.cast(o));
        }
        return out;
    }

    private List<Object> create(String key) {
        try {
            List<Object> out = new ArrayList<>();
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    JsonObject eps = mod.getAsJsonObject("entrypoints");
                    if (eps == null || !eps.has(key)) {
                        continue;
                    }
                    for (JsonElement e : eps.getAsJsonArray(key)) {
                        out.add(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance());
                    }
                }
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("Could not create the '" + key + "' entrypoints", e);
        }
    }
}
