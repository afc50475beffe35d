// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs.RecordCodecBuilder): not the real
// library, only what this mod calls: create / mapCodec from `instance.group(fields...).apply(instance, constructor)`
// with groups of two and seven fields. Fields decode in order; the first error is the result's error.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).field;
    }

    /**
     * Only the failing field's message comes out here; DataFixerUpper's record codec decodes every
     * field and joins the messages of all that fail.
     */
    private static MapCodec<Object[]> fields(RecordCodecBuilder<?, ?>... fields) {
        return object -> {
            DataResult<Object[]> values = DataResult.success(new Object[fields.length]);
            for (int i = 0; i < fields.length; i++) {
                int index = i;
                values = values.flatMap(array -> fields[index].field.decode(object).map(value -> {
                    array[index] = value;
                    return array;
                }));
            }
            return values;
        };
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(fields(f1, f2));
        }

        public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7) {
            return new P7<>(fields(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, F1, F2> {
        private final MapCodec<Object[]> fields;

        private P2(MapCodec<Object[]> fields) {
            this.fields = fields;
        }

        /**
         * The instance argument is ignored here; DataFixerUpper's apply uses it to combine the
         * field results.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
            return new RecordCodecBuilder<>(object -> fields.decode(object).map(v -> function.apply((F1) v[0], (F2) v[1])));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P7<O, F1, F2, F3, F4, F5, F6, F7> {
        private final MapCodec<Object[]> fields;

        private P7(MapCodec<Object[]> fields) {
            this.fields = fields;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<F1, F2, F3, F4, F5, F6, F7, O> function) {
            return new RecordCodecBuilder<>(object -> fields.decode(object).map(v -> function.apply(
                    (F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6])));
        }
    }

    @FunctionalInterface
    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }
}
