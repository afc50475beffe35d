// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization.DataResult): not the real library; a value or
// an error message. result() gives the value if any; getOrThrow() the value or an IllegalStateException with the error.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * An error here holds only its message, with no partial result, unlike DataFixerUpper's
     * DataResult, whose error can carry one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null ? success(function.apply(value)) : error(error);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, DataResult<R2>> function) {
        return error == null ? function.apply(value) : error(error);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return error == null ? this : error(() -> function.apply(error.get()));
    }

    String message() {
        return error == null ? null : error.get();
    }
}
