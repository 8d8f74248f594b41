// Stand-in for Mojang's brigadier CommandSyntaxException (not the real library): a command line that can't be run, with its message and position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
	private final CommandExceptionType type;
	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(CommandExceptionType type, Message message) {
		this(type, message, null, -1);
	}

	public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
		// The last argument false keeps no stack trace, whereas brigadier keeps one unless its
		// ENABLE_COMMAND_STACK_TRACES flag is off; brigadier's public getContext() is absent here.
		super(message.getString(), null, true, false);
		this.type = type;
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		if (input == null || cursor < 0) return message.getString();
		int end = Math.min(input.length(), cursor);
		return message.getString() + " at position " + cursor + ": " + (end > 10 ? "..." : "")
				+ input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
	}

	public CommandExceptionType getType() {
		return type;
	}

	public Message getRawMessage() {
		return message;
	}

	public String getInput() {
		return input;
	}

	public int getCursor() {
		return cursor;
	}
}
