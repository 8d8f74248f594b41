// Stand-in for Mojang's DataFixerUpper Products (not the real library): the grouped fields of a record codec.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Only groups of two to four exist here, with no and() to add a field, and apply goes through this
 * stub's combine hook instead of DataFixerUpper's ap2, ap3 and ap4 on the Applicative.
 */
public interface Products {
	@SuppressWarnings("unchecked")
	final class P2<F, T1, T2> {
		private final App<F, T1> t1;
		private final App<F, T2> t2;

		public P2(App<F, T1> t1, App<F, T2> t2) {
			this.t1 = t1;
			this.t2 = t2;
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
			return instance.combine(v -> function.apply((T1) v[0], (T2) v[1]), List.of(t1, t2));
		}
	}

	@SuppressWarnings("unchecked")
	final class P3<F, T1, T2, T3> {
		private final App<F, T1> t1;
		private final App<F, T2> t2;
		private final App<F, T3> t3;

		public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) {
			return instance.combine(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]), List.of(t1, t2, t3));
		}
	}

	@SuppressWarnings("unchecked")
	final class P4<F, T1, T2, T3, T4> {
		private final App<F, T1> t1;
		private final App<F, T2> t2;
		private final App<F, T3> t3;
		private final App<F, T4> t4;

		public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
			this.t4 = t4;
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
			return instance.combine(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]),
					List.of(t1, t2, t3, t4));
		}
	}
}
