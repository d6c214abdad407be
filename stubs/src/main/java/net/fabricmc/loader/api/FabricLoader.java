// Stand-in for Fabric Loader's FabricLoader: the entrypoints that the fabric.mod.json files on the classpath name.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    // One instance per entrypoint class, as the loader keeps them.
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (URL url : modJsonFiles()) {
            // Reads only the fabric.mod.json resources that this class loader can see; Fabric
            // Loader also finds mods in the mods folder.
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject all = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (all == null || !all.has(key)) {
                    continue;
                }
                for (JsonElement entry : all.getAsJsonArray(key)) {
                    // Each value is taken as a class name with a no-argument constructor, while
                    // Fabric Loader also accepts Class::member values and other language adapters.
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    entrypoints.add(type.cast(this.instances.computeIfAbsent(className, FabricLoader::instantiate)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + url, e);
            }
        }
        return entrypoints;
    }

    private static List<URL> modJsonFiles() {
        try {
            return Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list fabric.mod.json files", e);
        }
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
