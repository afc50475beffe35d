// Stand-in for Minecraft's Registry (net.minecraft.core.Registry): not the real class, only what this mod calls.
// A working map from identifiers to values, with a default value for unknown ids (items: minecraft:air) and tags
// bound by the stand-in's vanilla data or read from data/<namespace>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Map<Identifier, List<Identifier>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public void bindTag(Identifier tagId, List<Identifier> valueIds) {
        tags.put(tagId, valueIds);
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        List<Identifier> ids = tags.computeIfAbsent(tag.location(), this::readTag);
        if (ids == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (Identifier id : ids) {
            // Ids that are not registered are skipped silently, unlike Minecraft, where a tag
            // naming an unknown required entry fails to load.
            if (byId.containsKey(id)) {
                holders.add(new Holder.Reference<>(ResourceKey.create(key, id), byId.get(id)));
            }
        }
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return get(tag).orElseThrow(() -> new IllegalStateException("Missing tag: " + tag.location()));
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return get(tag).<Iterable<Holder<T>>>map(named -> named).orElse(List.of());
    }

    // Reads the tag file from this version's folder, named after the registry ("item").
    private List<Identifier> readTag(Identifier tagId) {
        String path = "data/" + tagId.getNamespace() + "/tags/" + key.identifier().getPath() + "/" + tagId.getPath() + ".json";
        try (InputStream stream = Registry.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return null;
            }
            List<Identifier> ids = new ArrayList<>();
            for (JsonElement value : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                // Each entry must be a plain string here, since Gson's getAsString throws on an
                // object; Minecraft also accepts objects with "id" and "required" fields.
                String entry = value.getAsString();
                if (entry.startsWith("#")) {
                    List<Identifier> nested = tags.computeIfAbsent(Identifier.parse(entry.substring(1)), this::readTag);
                    // A nested tag with no file adds nothing here, where Minecraft fails to load
                    // the tag.
                    ids.addAll(nested == null ? List.of() : nested);
                } else {
                    ids.add(Identifier.parse(entry));
                }
            }
            return ids;
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
    }
}
