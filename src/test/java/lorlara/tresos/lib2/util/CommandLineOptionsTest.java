/*
 * Builds CommandLineOptions from argument arrays and checks how they split into options, fixed
 * arguments and a variable run of arguments, and how checkOptions and checkArguments judge the
 * result. The parse helper fixes one set of option names and settings, so each call only varies
 * the arguments.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineOptionsTest {

	/**
	 * The option "-o" is asked for under that spelling, yet getMissingOptions reports it as "o",
	 * as the second test shows.
	 */
	private static CommandLineOptions parse(String... args) {
		return new CommandLineOptions(args, new String[] { "v" }, new String[] { "-o" }, new String[] { "x" }, 3, -1, 1, true);
	}

	@Test
	void optionsAndVariableArguments() {
		// The second "-v" sits among the plain words and is still taken as an option, so "v"
		// yields two empty values and the plain words left are a, b, c, d and e.
		CommandLineOptions clo = parse("-v", "-o", "out", "a", "b", "-v", "c", "d", "e");
		assertTrue(clo.checkOptions());
		assertTrue(clo.checkArguments());
		assertArrayEquals(new String[] { "", "" }, clo.getOptionValues("v"));
		assertEquals("out", clo.getOptionValue("-o"));
		assertNull(clo.getOptionValue("x"));
		assertArrayEquals(new String[] { "b", "c", "d" }, clo.getVarArgument());
		assertEquals(3, clo.getArgumentSize());
		assertEquals("a", clo.getArgumentAt(0));
		assertEquals("e", clo.getArgumentAt(2));
		// Asking past the last fixed argument gives an empty string, not an exception.
		assertEquals("", clo.getArgumentAt(3));

		// With the last flag false, the same five words split differently: the variable part is b
		// and c, and "d" becomes the fixed argument at index 2.
		CommandLineOptions optional = new CommandLineOptions(new String[] { "a", "b", "c", "d", "e" }, null, null, null, 3, -1, 1, false);
		assertArrayEquals(new String[] { "b", "c" }, optional.getVarArgument());
		assertEquals("d", optional.getArgumentAt(2));
		assertArrayEquals(new String[] { "c", "d" }, new CommandLineOptions(new String[] { "a", "b", "c", "d" }, 2, false).getVarArgument());
	}

	@Test
	void checksRejectWrongCalls() {
		CommandLineOptions missing = parse("a", "b", "c");
		assertArrayEquals(new String[] { "o" }, missing.getMissingOptions());
		assertFalse(missing.checkOptions());

		CommandLineOptions invalid = parse("-o", "out", "-z", "1", "a", "b", "c");
		assertArrayEquals(new String[] { "z" }, invalid.getInvalidOptions());
		assertFalse(invalid.checkOptions());
		assertFalse(parse("-o", "out", "a", "b").checkArguments());

		// Under the same settings three plain words fail the check where two pass.
		assertFalse(new CommandLineOptions(new String[] { "a", "b", "c" }, null, null, null, 1, 2, -1, false).checkArguments());
		assertTrue(new CommandLineOptions(new String[] { "a", "b" }, null, null, null, 1, 2, -1, false).checkArguments());
		// The constructor that takes only the arguments accepts an option name it was never told
		// about.
		assertTrue(new CommandLineOptions(new String[] { "-any", "1", "a" }).checkOptions());
	}
}
