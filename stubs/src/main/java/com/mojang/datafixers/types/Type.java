// Stand-in for Mojang's DataFixerUpper Type (not the real library): a data-fixer type, only ever passed as null.
package com.mojang.datafixers.types;

public interface Type<A> {
}
