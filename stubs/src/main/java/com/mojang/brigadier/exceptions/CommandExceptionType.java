// Stand-in for Mojang's brigadier CommandExceptionType (not the real library): the kind of a command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
