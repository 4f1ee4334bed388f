/*
 * Builds Excel workbooks with Apache POI in a temporary folder and feeds them to
 * Excel2NodeProperties and ClassGeneratorToolV2. It checks the node.properties lines produced, the
 * errors for an unknown attribute or a missing package, how AttributeProperties parses and prints
 * type strings, and how a plugin's .nls settings file, read by NLSReader, drives the NLS, status
 * and node generators in one run. workbook always writes seven sheets, and only PackageMap and
 * NodeAttributes change between tests.
 */
package lorlara.tresos.sdk.api.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.core.classgeneration.xls.AttributeProperties;
import lorlara.tresos.core.nls.NLSReader;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Excel2NodeProperties, ClassGeneratorToolV2 and the settings and attribute types they read. */
class NodePropertiesTest {

	@TempDir
	Path m_dir;

	/**
	 * Names that start with "." are completed with the package of their key: .Root becomes
	 * a.nodes.Root, .Logger under Adapters becomes a.adapters.Logger, and .RootEditor under Impl
	 * becomes a.impl.RootEditor. The null row leaves an empty row before NodePropertiesLocation,
	 * which names the output file.
	 */
	private static final String[][] PACKAGES = { { "Key", "Package" }, { "Nodes", "a.nodes" }, { "Adapters", "a.adapters" }, { "Impl", "a.impl" }, null,
			{ "NodePropertiesLocation:", "node.properties" } };
	private static final String[][] ATTRIBUTES = { { "Name", "Type" }, { "label", "STRING" }, { "weights", "DOUBLE,ARRAY_MODIFIER" },
			{ "sum", "TYPE_LONG" } };

	private Path workbook(String name, String[][] packages, String[][] nodeAttributes) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, "PackageMap", packages);
		// The second row gives the types for the .Branch column (big,small); an x allows a child,
		// and * for .Branch with type t1 comes out as any INode.
		sheet(wb, "allowed Childs", new String[][] { { "Class", "Types", ".Leaf", ".Branch" }, { "", "", "", "big,small" },
				{ ".Root", "", "x", "x" }, { ".Branch", "t1", "*", "" } });
		sheet(wb, "Adapters", new String[][] { { "Class", "Types", ".Logger" }, { ".Root", "", "x" }, { "b.nodes.Root", "", "x" } });
		sheet(wb, "Attributes", ATTRIBUTES);
		sheet(wb, "NodeAttributes", nodeAttributes);
		sheet(wb, "ObjectCreation", new String[][] { { "BaseClass", "Type", "Created", "Base", "Created" }, { ".Root", "t1", ".RootImpl", "Nodes", "Impl" } });
		// The second row names the package key, Impl, for the editor column.
		sheet(wb, "NodespecificType", new String[][] { { "Class", "Types", "editor" }, { "", "", "Impl" }, { ".Root", "", ".RootEditor" } });
		Path file = m_dir.resolve(name);
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			wb.write(out);
		}
		return file;
	}

	/**
	 * Null entries create no row, which leaves a gap in the sheet; every cell is written as a
	 * string.
	 */
	private static void sheet(HSSFWorkbook wb, String name, String[][] rows) {
		HSSFSheet sheet = wb.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			if (rows[r] != null) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
	}

	/**
	 * NULL lists an attribute without a value, while an empty cell leaves it out. Columns after
	 * the empty header cell, here sum, go to DATA_ATTRIBUTE_PROPERTIES; TYPE_LONG is printed as
	 * LONG.
	 */
	private static final String[][] NODE_ATTRIBUTES = { { "Class" }, { "", "Types", "label", "weights", "", "sum" },
			{ ".Root", "", "root", "1.5,2.5", "", "NULL" }, { ".Branch", "t1", "NULL", "", "", "" } };

	@Test
	void workbookBecomesNodeProperties() throws Exception {
		Path xls = workbook("nodes.xls", PACKAGES, NODE_ATTRIBUTES);
		// main returns the file name taken from NodePropertiesLocation and writes that file under
		// the given folder.
		assertEquals("node.properties", Excel2NodeProperties.main(m_dir.resolve("gen").toString(), xls.toString()));
		String props = Files.readString(m_dir.resolve("gen/node.properties"));
		// Multi-valued keys continue over backslash-newline lines, with every item ended by ';';
		// typed entries carry the type in parentheses after the key.
		String[] expected = { "a.nodes.Branch.ALLOWED_CHILDS(t1)=lorlara.tresos.datamodel2.data.node.INode\n",
				"a.nodes.Branch.ATTRIBUTE_PROPERTIES(t1)=\\\n  label,STRING;\n",
				"a.nodes.Root.ADAPTERS=a.adapters.Logger\n", "b.nodes.Root.ADAPTERS=a.adapters.Logger\n",
				"a.nodes.Root.ALLOWED_CHILDS=\\\n  a.nodes.Branch(big,small);\\\n  a.nodes.Leaf;\n",
				"a.nodes.Root.ATTRIBUTE_PROPERTIES=\\\n  label,STRING(root);\\\n  weights,DOUBLE,ARRAY_MODIFIER(1.5,2.5);\n",
				"a.nodes.Root.DATA_ATTRIBUTE_PROPERTIES=\\\n  sum,LONG;\n",
				"a.nodes.Root.NODESPECIFIC_TYPE=editor=a.impl.RootEditor\n",
				"a.nodes.Root.OBJECTCREATION(t1)=a.impl.RootImpl\n" };
		for (String line : expected) {
			assertTrue(props.contains(line), line + " in " + props);
		}
	}

	@Test
	void workbookErrorsAreRejected() throws Exception {
		String[][] unknownAttribute = { { "Class" }, { "", "Types", "color" }, { ".Root", "", "red" } };
		Path xls = workbook("unknown.xls", PACKAGES, unknownAttribute);
		Exception e = assertThrows(IllegalArgumentException.class, () -> Excel2NodeProperties.main(m_dir.toString(), xls.toString()));
		assertEquals("WARNING: unknown attribute: color", e.getMessage());

		String[][] noPackage = { { "Key", "Package" }, { "Nodes", "" } };
		Path xls2 = workbook("nopackage.xls", noPackage, NODE_ATTRIBUTES);
		e = assertThrows(IllegalArgumentException.class, () -> Excel2NodeProperties.main(m_dir.toString(), xls2.toString()));
		assertEquals("Missing package for Nodes", e.getMessage());
	}

	@Test
	void attributeTypeStrings() throws Exception {
		// Spaces around commas, the order of parts and lower case are all accepted; getTypeString
		// prints the base type first, in upper case.
		int type = AttributeProperties.parseTypeString("a", "STRING , ARRAY_MODIFIER");
		assertEquals(AttributeProperties.TYPE_STRING_ARRAY, type);
		assertEquals("STRING,ARRAY_MODIFIER", new AttributeProperties("a", type, null).getTypeString());
		assertEquals(AttributeProperties.TYPE_LONG, AttributeProperties.parseTypeString("a", "TYPE_LONG"));
		assertEquals(AttributeProperties.TYPE_STRING_ARRAY, AttributeProperties.parseTypeString("a", "ARRAY_MODIFIER,STRING"));
		int all = AttributeProperties.parseTypeString("a", "double,internal_modifier,MANDATORY_MODIFIER");
		assertEquals("DOUBLE,INTERNAL_MODIFIER,MANDATORY_MODIFIER", new AttributeProperties("a", all, null).getTypeString());
		Exception e = assertThrows(Exception.class, () -> AttributeProperties.parseTypeString("a", "STRING,COLOR"));
		assertEquals("Invalid type-string for AttributeProperties a: STRING,COLOR", e.getMessage());
	}

	@Test
	void pluginSettingsDriveAllThreeGenerators() throws Exception {
		Path plugin = Files.createDirectories(m_dir.resolve("plugin"));
		// Without a .nls settings file in the plugin nothing is generated.
		ClassGeneratorToolV2.main(new String[] { plugin.toString() });
		assertFalse(Files.exists(plugin.resolve("src")));

		Files.createDirectories(plugin.resolve("res"));
		// The escaped backslash in xlsFiles is read back as a single backslash, and the trailing
		// ';' yields no empty entry.
		Files.writeString(plugin.resolve(".nls"), "Java-Dir=src\nnlsFiles=res/t.nls\nosFiles=res/s.status\nxlsFiles=res\\\\nodes.xls;\n");
		Files.writeString(plugin.resolve("res/t.nls"), "TARGET-CLASS: gen.T\nBUNDLE-NAME : nls=gen.t\nID : A\nL-en : a\n");
		// This status file has no PREFIX, so CODE 1 becomes key Status.1.
		Files.writeString(plugin.resolve("res/s.status"), "TARGET-CLASS : gen.S\nBUNDLE-NAME : status=gen.s\nID : A\nCODE : 1\nSEV : INFO\nL-en : a\n");
		Files.move(workbook("nodes.xls", PACKAGES, NODE_ATTRIBUTES), plugin.resolve("res/nodes.xls"));

		NLSReader reader = new NLSReader(plugin.toFile());
		assertEquals("src", reader.getJavaDir());
		assertArrayEquals(new String[] { "res/t.nls" }, reader.getNLSFiles());
		assertArrayEquals(new String[] { "res\\nodes.xls" }, reader.getXLSFiles());

		// node.properties is written into the Java-Dir folder, src.
		ClassGeneratorToolV2.main(new String[] { plugin.toString() });
		assertTrue(Files.isRegularFile(plugin.resolve("src/gen/T.java")));
		assertTrue(Files.isRegularFile(plugin.resolve("src/gen/t.properties")));
		assertTrue(Files.isRegularFile(plugin.resolve("src/gen/S.java")));
		assertTrue(Files.readString(plugin.resolve("src/gen/s.properties")).contains("Status.1:a"));
		assertTrue(Files.readString(plugin.resolve("src/node.properties")).contains("a.nodes.Root.ADAPTERS=a.adapters.Logger"));
	}
}
