/*
 * Exercises OperationStatus trees built from a TestStatus subclass whose texts come from the
 * "teststatus" bundle, registered once before all tests. Each test links fresh root, child and
 * grandchild fields through build and then checks how severities roll up, how severity masks
 * filter entries, how subtrees move and clone, the message texts, parameter formatters and the
 * output of OperationStatusPrinter. Tests that change a system property or the formatter list undo
 * it in try blocks, so later tests see the default state.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Status trees, their messages and OperationStatusPrinter. */
class OperationStatusTest {

	/**
	 * Passes the number as its decimal string, so code 2 shows in messages as "(2)".
	 */
	static class TestStatus extends OperationStatus {
		TestStatus(int code, int severity, Object... params) {
			super(Integer.toString(code), severity, params, false);
		}

		@Override
		public String getResourceBundleName() {
			return "teststatus";
		}
	}

	@BeforeAll
	static void register() {
		// Ties the name returned by getResourceBundleName to a bundle base name; without it every
		// message lookup below fails on an unknown bundle.
		ResourceHandler.registerResourceBundle("teststatus", "lorlara.tresos.lib2.util.teststatus", TestStatus.class.getClassLoader());
	}

	/**
	 * JUnit makes a new test instance per test method, so these three start unlinked in every
	 * test.
	 */
	private final TestStatus m_root = new TestStatus(1, OperationStatus.SEVERITY_OK);
	private final TestStatus m_child = new TestStatus(2, OperationStatus.SEVERITY_WARNING, "c");
	private final TestStatus m_grandchild = new TestStatus(3, OperationStatus.SEVERITY_ERROR);

	private void build() {
		m_root.addStatus(m_child);
		m_child.addStatus(m_grandchild);
	}

	@Test
	void severitiesAccumulateUpTheTree() {
		build();
		// getMaxSeverity folds in all descendants while getSeverity stays the node's own, so the
		// root is OK itself but reports the grandchild's ERROR, and isOk is false because of it.
		assertEquals(OperationStatus.SEVERITY_ERROR, m_root.getMaxSeverity());
		assertFalse(m_root.isOk());
		assertEquals(OperationStatus.SEVERITY_OK, m_root.getSeverity());
		assertEquals(List.of(m_grandchild), m_root.getErrors());
		// The mask is a bitwise OR of severities, and entries come in tree order, child before
		// grandchild.
		assertEquals(List.of(m_child, m_grandchild), m_root.getEntries(OperationStatus.SEVERITY_ERROR | OperationStatus.SEVERITY_WARNING));
		// The root itself is counted, so queries include the status they are called on.
		assertEquals(List.of(m_root), m_root.getOks());

		// Once detached, the child's maximum falls back to its own WARNING; a warning alone still
		// counts as ok, and the grandchild has no parent.
		m_child.removeChildStatus(m_grandchild);
		assertEquals(OperationStatus.SEVERITY_WARNING, m_child.getMaxSeverity());
		assertTrue(m_child.isOk());
		assertEquals(null, m_grandchild.getParent());
	}

	@Test
	void disabledMessageHidesANonErrorStatus() throws Exception {
		// A property named "msg" plus the code, set to "false", disables that message; closing
		// restores the earlier value.
		try (Closeable c = SystemProperties.setString("msg5", "false")) {
			TestStatus hidden = new TestStatus(5, OperationStatus.SEVERITY_WARNING);
			m_root.addStatus(hidden);
			// The disabled warning leaves the root absolutely ok and is missing from getWarnings,
			// while the error added next still raises the maximum.
			assertTrue(m_root.isAbsolutelyOk());
			assertTrue(m_root.getWarnings().isEmpty());
			m_root.addStatus(m_grandchild);
			assertEquals(OperationStatus.SEVERITY_ERROR, m_root.getMaxSeverity());
		}
	}

	@Test
	void moveCloneAndMessages() {
		build();
		TestStatus other = new TestStatus(4, OperationStatus.SEVERITY_INFO, "x");
		// The root's children move under other: the root is left empty with its own OK, the
		// child's parent becomes other, and other's maximum becomes the grandchild's ERROR.
		other.moveSubStati(m_root);
		assertTrue(m_root.getChilds().isEmpty());
		assertEquals(OperationStatus.SEVERITY_OK, m_root.getMaxSeverity());
		assertSame(other, m_child.getParent());
		assertEquals(OperationStatus.SEVERITY_ERROR, other.getMaxSeverity());

		// The copy is deep: its first child is a new object, yet OperationStatus.equals sees the
		// two trees as equal and the copy keeps ERROR as its maximum.
		OperationStatus copy = other.clone();
		assertNotSame(m_child, copy.getChilds().get(0));
		assertTrue(OperationStatus.equals(other, copy));
		assertEquals(OperationStatus.SEVERITY_ERROR, copy.getMaxSeverity());
		// Without children the copy's maximum is only its own INFO.
		OperationStatus single = other.clone(false);
		assertTrue(single.getChilds().isEmpty());
		assertEquals(OperationStatus.SEVERITY_INFO, single.getMaxSeverity());

		// The detailed message lists the chain from the top ancestor down to this status, one
		// "(code) text" line each; other's error message gives the same lines because its only
		// error is the grandchild.
		assertEquals("(4) info x\n(2) child c\n(3) grandchild", m_grandchild.getDetailedMessage(false));
		assertEquals("(4) info x\n(2) child c\n(3) grandchild", other.getErrorMessage(false));
		assertEquals("child c", m_child.getMessage(false, false));
		// The shared ok status has code text "0" and an empty message.
		assertEquals("0", OperationStatus.getOkStatus().getCodeText(false));
		assertEquals("", OperationStatus.getOkStatus().getMessage(false));
	}

	@Test
	void registeredFormatterFormatsParameters() {
		// Only Integer parameters are claimed; strings still take the default formatting.
		IOperationStatusFormatter formatter = new DefaultOperationStatusEnrichFormatter() {
			@Override
			public boolean canFormatParameter(Object obj) {
				return obj instanceof Integer;
			}

			@Override
			public String formatParameter(Object obj, boolean localized, boolean brief) {
				return "#" + obj;
			}
		};
		OperationStatus.registerOperationStatusFormatter(formatter);
		try {
			// 42 becomes "#42", while the enriched message with a string parameter is unaffected.
			assertEquals("(2) child #42", new TestStatus(2, OperationStatus.SEVERITY_WARNING, 42).getMessage(false));
			assertEquals("(2) child text", new TestStatus(2, OperationStatus.SEVERITY_WARNING, "text").getEnrichedMessage(false, true));
		} finally {
			// Unregistering in finally keeps the formatter out of other tests; after it 42 prints
			// plainly.
			OperationStatus.unregisterOperationStatusFormatter(formatter);
		}
		assertEquals("(2) child 42", new TestStatus(2, OperationStatus.SEVERITY_WARNING, 42).getMessage(false));
	}

	@Test
	void printerRoutesAndRemovesMessages() {
		build();
		TestStatus info = new TestStatus(4, OperationStatus.SEVERITY_INFO, "i");
		m_root.addStatus(info);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Timestamps are suppressed so the printed lines can be compared exactly.
		try (Closeable c = SystemProperties.setBoolean(OperationStatusPrinter.COMMAND_LINE_OPTION_SUPPRESS_TIMESTAMP, true)) {
			OperationStatusPrinter.printErrors(m_root, OperationStatus.SEVERITY_ERROR | OperationStatus.SEVERITY_WARNING | OperationStatus.SEVERITY_INFO,
					new PrintStream(err, true), new PrintStream(out, true));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// INFO goes to the second stream and WARNING and ERROR to the first, each line preceded by
		// its ancestors and indented four spaces per level; the warning chain appears once for the
		// child and again above the grandchild.
		assertEquals("OK:  (1)  root\n    INFO:  (4)  info i\n", out.toString().replace("\r", ""));
		assertEquals("OK:  (1)  root\n    WARNING:  (2)  child c\nOK:  (1)  root\n    WARNING:  (2)  child c\n        ERROR:  (3)  grandchild\n",
				err.toString().replace("\r", ""));

		// OPT_STACK prints the ancestors as indented lines, and OPT_REMOVE_MESSAGES removes the
		// printed branch: afterwards the root keeps only the info status and the grandchild has no
		// parent.
		String printed = OperationStatusPrinter.formatMessage(m_grandchild,
				OperationStatusPrinter.OPT_NONLOCALIZED | OperationStatusPrinter.OPT_STACK | OperationStatusPrinter.OPT_REMOVE_MESSAGES);
		assertEquals("root\n    child c\n        grandchild", printed);
		assertEquals(List.of(info), m_root.getChilds());
		assertEquals(null, m_grandchild.getParent());
	}
}
