// Stand-in for Mojang's brigadier Message (not the real library): a text shown to the command's sender.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
