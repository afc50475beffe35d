// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): not the real library, only what this mod
// calls. Decoding only, straight from Gson: the decode entry is `codec.parse(JsonElement)` (the real API is
// `parse(DynamicOps, input)`); a MapCodec decodes a JsonObject with `mapCodec.decode(JsonObject)`, or any
// JsonElement through `mapCodec.codec().parse(json)`. Read the outcome with DataResult.result() / getOrThrow().
// The encode-side functions the callers pass (comapFlatMap's and xmap's reverse, forGetter) are accepted and
// unused: nothing here encodes.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = json -> json instanceof JsonPrimitive primitive && primitive.isString()
            ? DataResult.success(primitive.getAsString()) : DataResult.error(() -> "Not a string: " + json);
    Codec<Integer> INT = json -> json instanceof JsonPrimitive primitive && primitive.isNumber()
            ? DataResult.success(primitive.getAsNumber().intValue()) : DataResult.error(() -> "Not a number: " + json);
    Codec<Boolean> BOOL = json -> json instanceof JsonPrimitive primitive && primitive.isBoolean()
            ? DataResult.success(primitive.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + json);

    DataResult<A> parse(JsonElement input);

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return json -> {
            DataResult<F> left = first.parse(json);
            if (left.result().isPresent()) {
                return left.map(Either::left);
            }
            return second.parse(json).<Either<F, S>>map(Either::right).mapError(
                    secondError -> "Failed to parse either. First: " + left.message() + "; Second: " + secondError);
        };
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, DataResult<B>> to, Function<? super B, ? extends A> from) {
        return json -> parse(json).flatMap(to);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return json -> parse(json).map(to);
    }

    /**
     * Decoding stops at the first bad element and returns only that element's error, with no list
     * of the elements before it; DataFixerUpper's list codec goes on past a bad element and keeps
     * the good ones as a partial result.
     */
    default Codec<List<A>> listOf() {
        return json -> {
            if (!(json instanceof JsonArray array)) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            DataResult<List<A>> values = DataResult.success(new ArrayList<>());
            for (int i = 0; i < array.size(); i++) {
                int index = i;
                values = values.flatMap(list -> parse(array.get(index))
                        .mapError(error -> "[" + index + "]: " + error)
                        .map(value -> {
                            list.add(value);
                            return list;
                        }));
            }
            return values;
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return object -> object.has(name)
                ? parse(object.get(name)).mapError(error -> name + ": " + error)
                : DataResult.error(() -> "No key " + name + " in " + object);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return object -> object.has(name) && !object.get(name).isJsonNull()
                ? fieldOf(name).decode(object).map(Optional::of)
                : DataResult.success(Optional.empty());
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), Optional::of);
    }
}
