// Stand-in for Mojang's DataFixerUpper App (not the real library): a value of type A inside the container F.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
