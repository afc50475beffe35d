// Stand-in for Forge's RegistryObject (net.minecraftforge.registries.RegistryObject): not the real class.
package net.minecraftforge.registries;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryObject<T> {
    private final Identifier id;
    private T value;
    private Holder<T> holder;

    RegistryObject(Identifier id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    <R> void bind(Registry<R> registry, R registered) {
        value = (T) registered;
        // This stub builds its own holder, whereas Forge takes the registry's existing holder for
        // the key.
        holder = new Holder.Reference<>(ResourceKey.create((ResourceKey<? extends Registry<T>>) (Object) registry.key(), id), value);
    }

    public Identifier getId() {
        return id;
    }

    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public Optional<Holder<T>> getHolder() {
        return Optional.ofNullable(holder);
    }
}
