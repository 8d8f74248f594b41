// Stand-in for Mojang's DataFixerUpper DataResult (not the real library): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
	private final R value;
	private final Supplier<String> message;

	private DataResult(R value, Supplier<String> message) {
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	/**
	 * An error in this stub never carries a partial value, unlike the real DataResult, whose
	 * errors can hold one.
	 */
	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message);
	}

	public boolean isError() {
		return message != null;
	}

	public Optional<R> result() {
		return isError() ? Optional.empty() : Optional.ofNullable(value);
	}

	public Optional<Error<R>> error() {
		return isError() ? Optional.of(new Error<>(message)) : Optional.empty();
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		error().ifPresent(e -> onError.accept(e.message()));
		return result();
	}

	public R getOrThrow() {
		if (isError()) throw new IllegalStateException(message.get());
		return value;
	}

	@SuppressWarnings("unchecked")
	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return isError() ? (DataResult<T>) this : success(function.apply(value));
	}

	@SuppressWarnings("unchecked")
	public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
		return isError() ? (DataResult<T>) this : function.apply(value);
	}

	public record Error<R>(Supplier<String> messageSupplier) {
		public String message() {
			return messageSupplier.get();
		}
	}

	@Override
	public String toString() {
		return isError() ? "DataResult.Error[" + message.get() + "]" : "DataResult.Success[" + value + "]";
	}
}
