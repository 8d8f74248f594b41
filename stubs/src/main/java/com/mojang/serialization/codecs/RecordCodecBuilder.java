// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder (not the real library): builds a MapCodec from fields with getters.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Fields are read and written only as JSON objects, not through any DynamicOps as in
 * DataFixerUpper, and group takes two to four fields where DataFixerUpper takes up to sixteen.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
	public static final class Mu<O> {
	}

	private final BiFunction<O, JsonObject, DataResult<JsonObject>> encoder;
	private final Function<JsonObject, DataResult<F>> decoder;

	private RecordCodecBuilder(BiFunction<O, JsonObject, DataResult<JsonObject>> encoder,
			Function<JsonObject, DataResult<F>> decoder) {
		this.encoder = encoder;
		this.decoder = decoder;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>((o, map) -> codec.encode(getter.apply(o), map), codec::decode);
	}

	public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
		return (RecordCodecBuilder<O, F>) box;
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
		RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
		return new MapCodec<>() {
			@Override
			public DataResult<O> decode(JsonObject input) {
				return record.decoder.apply(input);
			}

			@Override
			public DataResult<JsonObject> encode(O input, JsonObject prefix) {
				return record.encoder.apply(input, prefix);
			}
		};
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
		return mapCodec(builder).codec();
	}

	/**
	 * Only group and combine are offered here; DataFixerUpper's point, stable and ap on Instance
	 * are absent, so a record of one field or a constant part can't be built.
	 */
	public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
		public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
			return new Products.P2<>(t1, t2);
		}

		public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
				App<Mu<O>, T3> t3) {
			return new Products.P3<>(t1, t2, t3);
		}

		public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
				App<Mu<O>, T3> t3, App<Mu<O>, T4> t4) {
			return new Products.P4<>(t1, t2, t3, t4);
		}

		@Override
		public <R> App<Mu<O>, R> combine(Function<Object[], R> function, List<App<Mu<O>, ?>> parts) {
			List<RecordCodecBuilder<O, ?>> fields = new ArrayList<>();
			parts.forEach(part -> fields.add((RecordCodecBuilder<O, ?>) part));
			return new RecordCodecBuilder<O, R>((o, map) -> {
				DataResult<JsonObject> r = DataResult.success(map);
				for (RecordCodecBuilder<O, ?> field : fields) r = r.flatMap(m -> field.encoder.apply(o, m));
				return r;
			}, map -> {
				Object[] values = new Object[fields.size()];
				List<String> errors = new ArrayList<>();
				for (int i = 0; i < values.length; i++) {
					DataResult<?> r = fields.get(i).decoder.apply(map);
					r.error().ifPresent(e -> errors.add(e.message()));
					values[i] = r.result().orElse(null);
				}
				return errors.isEmpty() ? DataResult.success(function.apply(values))
						: DataResult.error(() -> String.join("; ", errors));
			});
		}
	}
}
