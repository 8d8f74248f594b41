// Stand-in for Mojang's brigadier LiteralArgumentBuilder (not the real library): a fixed word in a command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Map;

/**
 * The builder parses its own word, by brigadier's literal-node rule (the word, then a space or the
 * end); in brigadier only the node from build() parses, and build() is absent here.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	private final String literal;

	protected LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() {
		return this;
	}

	@Override
	public void parse(StringReader reader, Map<String, Object> values) throws CommandSyntaxException {
		int end = reader.getCursor() + literal.length();
		if (!reader.getString().startsWith(literal, reader.getCursor())
				|| end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
			throw new SimpleCommandExceptionType(() -> "Expected literal " + literal).createWithContext(reader);
		}
		reader.setCursor(end);
	}
}
