// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): not the real thing, only what this mod calls
// and what a host needs to start it the way Fabric does (mods found by their fabric.mod.json, entrypoints run).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) throws IOException, URISyntaxException {
        this.gameDir = gameDir;
        ClassLoader classLoader = FabricLoader.class.getClassLoader();
        for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            JsonObject json;
            try (Reader reader = new InputStreamReader(url.openStream())) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            this.mods.put(json.get("id").getAsString(), new ModContainer(Path.of(uri).getParent()));
            JsonObject declared = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            for (String key : declared.keySet()) {
                for (JsonElement className : declared.getAsJsonArray(key)) {
                    this.entrypoints.computeIfAbsent(key, ignored -> new ArrayList<>()).add(className.getAsString());
                }
            }
        }
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    // What Fabric's launcher does at game start: finds the mods for the game directory, then runs every
    // "main" entrypoint and, on a client, every "client" entrypoint after them.
    public static FabricLoader launch(Path gameDir, boolean client) throws IOException, URISyntaxException {
        instance = new FabricLoader(gameDir);
        instance.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        if (client) {
            instance.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    // A new instance of each class that the mods declare for this entrypoint key.
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : this.entrypoints.getOrDefault(key, List.of())) {
            try {
                result.add(type.cast(Class.forName(className, true, FabricLoader.class.getClassLoader()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint " + className, exception);
            }
        }
        return result;
    }
}
