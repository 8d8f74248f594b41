// Stand-in for Mojang's DataFixerUpper Applicative (not the real library): joins several parts into one value.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F, Mu> {
	/** Stand-in hook: the values of {@code parts}, in order, given to {@code function}. */
	<R> App<F, R> combine(Function<Object[], R> function, List<App<F, ?>> parts);
}
