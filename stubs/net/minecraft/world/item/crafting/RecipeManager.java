// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting.RecipeManager): not the real class, only what this mod calls.
// Loads the data-pack recipes: data/<namespace>/recipe/**.json from the classpath folders (the mod's resources), then from
// each pack in the game directory's datapacks/ (a later file of the same id wins). Each file is decoded through the
// MapCodec of the serializer registered for its "type"; a file that fails is logged and skipped.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<Identifier, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager(Path gameDirectory) {
        List<Path> dataRoots = new ArrayList<>();
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                // Only classpath folders are read; a data folder inside a jar is skipped, where
                // Minecraft also loads data from jar files.
                if ("file".equals(url.getProtocol())) {
                    dataRoots.add(Path.of(url.toURI()));
                }
            }
            Path datapacks = gameDirectory.resolve("datapacks");
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> packs = Files.list(datapacks)) {
                    // Only folder packs are read, unlike Minecraft, which also loads zip data
                    // packs.
                    packs.sorted().map(pack -> pack.resolve("data")).filter(Files::isDirectory).forEach(dataRoots::add);
                }
            }
            for (Path dataRoot : dataRoots) {
                try (Stream<Path> namespaces = Files.list(dataRoot)) {
                    for (Path namespace : namespaces.sorted().toList()) {
                        loadNamespace(namespace.getFileName().toString(), namespace.resolve("recipe"));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private void loadNamespace(String namespace, Path recipeRoot) throws IOException {
        if (!Files.isDirectory(recipeRoot)) {
            return;
        }
        try (Stream<Path> files = Files.walk(recipeRoot)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                String relative = recipeRoot.relativize(file).toString().replace('\\', '/');
                Identifier id = Identifier.fromNamespaceAndPath(namespace, relative.substring(0, relative.length() - ".json".length()));
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(json.get("type").getAsString()));
                    if (serializer == null) {
                        throw new IllegalStateException("Unknown recipe type " + json.get("type"));
                    }
                    recipes.put(id, new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), serializer.codec().decode(json).getOrThrow()));
                } catch (RuntimeException exception) {
                    LOGGER.error("Parsing error loading recipe {}", id, exception);
                }
            }
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }
}
