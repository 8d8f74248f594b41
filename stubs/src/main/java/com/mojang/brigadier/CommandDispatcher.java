// Stand-in for Mojang's brigadier CommandDispatcher (not the real library): holds the command tree, parses typed lines and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	/**
	 * Returns the builder itself in this stub, where brigadier builds the node, merges it into the
	 * root node and returns a LiteralCommandNode.
	 */
	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
		return command;
	}

	/** Parses {@code input} (without the leading slash) as typed by {@code source}, then runs it. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> values = new HashMap<>();
		Failure failure = new Failure();
		Command<S> command = walk(roots, reader, source, values, failure);
		if (command == null) {
			if (failure.error != null) throw failure.error;
			reader.setCursor(Math.max(0, failure.furthest));
			String message = failure.furthest < 0 ? "Unknown command"
					: failure.incomplete ? "Unknown or incomplete command" : "Incorrect argument for command";
			throw new SimpleCommandExceptionType(() -> message).createWithContext(reader);
		}
		return command.run(new CommandContext<>(source, input, values));
	}

	/** Tries the nodes a source may use at the cursor (a matching literal word before any argument); the first full match wins. */
	private Command<S> walk(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
			Map<String, Object> values, Failure failure) {
		int start = reader.getCursor();
		String word = reader.getRemaining().split(" ", 2)[0];
		List<ArgumentBuilder<S, ?>> relevant = new ArrayList<>();
		for (ArgumentBuilder<S, ?> node : nodes) {
			if (node.getRequirement().test(source) && node instanceof LiteralArgumentBuilder<?> literal
					&& literal.getLiteral().equals(word)) relevant.add(node);
		}
		if (relevant.isEmpty()) {
			for (ArgumentBuilder<S, ?> node : nodes) {
				if (node.getRequirement().test(source) && !(node instanceof LiteralArgumentBuilder)) relevant.add(node);
			}
		}
		// The first node whose branch reaches a command wins in this stub; brigadier parses every
		// relevant branch and keeps the best parse.
		for (ArgumentBuilder<S, ?> node : relevant) {
			reader.setCursor(start);
			Map<String, Object> local = new HashMap<>(values);
			try {
				node.parse(reader, local);
				if (reader.canRead() && reader.peek() != ' ') {
					throw new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data")
							.createWithContext(reader);
				}
			} catch (CommandSyntaxException e) {
				if (failure.error == null) failure.error = e;
				continue;
			}
			failure.furthest = Math.max(failure.furthest, reader.getCursor());
			Command<S> command;
			if (reader.canRead()) {
				reader.skip();
				command = walk(node.getArguments(), reader, source, local, failure);
			} else {
				command = node.getCommand();
				failure.incomplete |= command == null;
			}
			if (command != null) {
				values.putAll(local);
				return command;
			}
		}
		reader.setCursor(start);
		return null;
	}

	private static final class Failure {
		CommandSyntaxException error;
		int furthest = -1;
		boolean incomplete;
	}
}
