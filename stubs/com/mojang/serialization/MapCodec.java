// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization.MapCodec): not the real library, only what this
// mod calls. Decodes the fields of a JsonObject: `decode(JsonObject)` (see Codec for the decode entry points).
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    DataResult<A> decode(JsonObject input);

    /**
     * Ignores from, unlike DataFixerUpper, which encodes with it.
     */
    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return object -> decode(object).map(to);
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }

    default Codec<A> codec() {
        return json -> json instanceof JsonObject object ? decode(object) : DataResult.error(() -> "Not a map: " + json);
    }
}
