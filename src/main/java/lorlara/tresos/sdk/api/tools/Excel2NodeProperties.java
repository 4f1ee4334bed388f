/*
 * Converts an Excel workbook that describes node classes into a generated properties file. The
 * static readers each parse one sheet into a static map, and then the writers turn those maps into
 * property lines. The package map must be read first, because every later reader expands a class
 * name that starts with "." by prefixing a package taken from s_packageMap. s_attrTypes must be
 * filled before the node attributes are read, because each attribute name is checked against it.
 * createNodePropertiesFile then reads all the static maps, so the whole parse must finish before
 * it runs.
 */
package lorlara.tresos.sdk.api.tools;

import lorlara.tresos.core.classgeneration.xls.AttributeProperties;
import lorlara.tresos.core.classgeneration.xls.IExcel2NodePropertiesConstants;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.TwinMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Excel2NodeProperties implements IExcel2NodePropertiesConstants {
	public static final String SHEET_PACKAGEMAP = "PackageMap";

	public static final String SHEET_ALLOWED_CHILDS = "allowed Childs";

	public static final String SHEET_ADAPTERS = "Adapters";

	public static final String SHEET_ATTRIBUTES = "Attributes";

	public static final String SHEET_NODEATTRIBUTES = "NodeAttributes";

	public static final String SHEET_OBJECTCREATION = "ObjectCreation";

	public static final String SHEET_NODESPECIFIC_TYPE = "NodespecificType";

	/**
	 * Package-map key whose package is put in front of dotted node class names on every sheet.
	 */
	public static final String PACKAGE_NODE = "Nodes";

	/**
	 * Package-map key used to expand dotted column headers on the Adapters sheet.
	 */
	public static final String PACKAGE_ADAPTERS = "Adapters";

	/**
	 * Maps a package key to a package prefix; ".Foo" under key "Nodes" with package "a.b" becomes
	 * "a.b.Foo".
	 */
	private static TreeMap<String, String> s_packageMap = new TreeMap<String, String>();

	/**
	 * Keyed by node class and node type; the value maps each allowed child class to the set of
	 * child node types, where "" means no specific type.
	 */
	private static TwinMap<String, String, TreeMap<String, TreeSet<String>>> s_allowedChilds;

	/**
	 * Same shape as s_allowedChilds, but the inner keys are adapter classes and the sets hold only
	 * "".
	 */
	private static TwinMap<String, String, TreeMap<String, TreeSet<String>>> s_adapters;

	/**
	 * Attribute name to the type code returned by AttributeProperties.parseTypeString.
	 */
	private static TreeMap<String, Integer> s_attrTypes;

	/**
	 * Node class and node type to the attributes taken from the first column block of the
	 * NodeAttributes sheet.
	 */
	private static TwinMap<String, String, Vector<AttributeProperties>> s_attribs;

	/**
	 * Same as s_attribs, but read from the second column block of the NodeAttributes sheet, which
	 * starts after the first block and one separator column.
	 */
	private static TwinMap<String, String, Vector<AttributeProperties>> s_dataAttribs;

	/**
	 * Base class and node type to the class that is created for them.
	 */
	private static TwinMap<String, String, String> s_objectCreation;

	/**
	 * Node class and node type to a map from sub-type name to sub-type value.
	 */
	private static TwinMap<String, String, TreeMap<String, String>> s_nodeSpecificTypes;

	/**
	 * arguments: java-source-path in-file
	 */
	public static void main(String[] args) {
		// Exit code 1 is used for a wrong argument count and for any exception; exit code 0 is
		// used otherwise.
		if (args == null || args.length != 2) {
			System.out.println("usage: Excel2NodeProperties <java-source-path> <in-file(xls)>");
			System.exit(1);
		}
		try {
			main(args[0], args[1]);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Returns the location of the properties file relative to javaSourcePath, or null when the
	 * PackageMap sheet names no location.
	 */
	public static String main(String javaSourcePath, String inFile) throws Exception {
		// Makes sure a separator follows the path, so "src" plus "x/n.properties" becomes
		// "src/x/n.properties".
		if (!javaSourcePath.endsWith("/") && !javaSourcePath.endsWith("\\")) {
			javaSourcePath += File.separatorChar;
		}
		FileInputStream fileInputStream = new FileInputStream(inFile);
		try {
			POIFSFileSystem fs = new POIFSFileSystem(fileInputStream);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			s_packageMap = getPackages(wb.getSheet(SHEET_PACKAGEMAP));
			// The allowed-children sheet has a row of child node types at row 1, so its data
			// starts at row 2; passing -1 for adapters means there is no type row and data starts
			// at row 1.
			s_allowedChilds = getClassMapping(wb.getSheet(SHEET_ALLOWED_CHILDS), PACKAGE_NODE, (short)1);
			s_adapters = getClassMapping(wb.getSheet(SHEET_ADAPTERS), PACKAGE_ADAPTERS, (short)-1);
			s_attrTypes = getAttribTypes(wb.getSheet(SHEET_ATTRIBUTES));
			s_attribs = getAttributeProperties(wb.getSheet(SHEET_NODEATTRIBUTES), (short)2);
			// Counts the row-1 headers from column 1 up to the first gap, then adds 2 to skip that
			// gap. For example, "Type" in column 1, three attribute names in columns 2 to 4, and a
			// blank column 5 give 4 + 2 = 6, so the data attributes are read from column 6.
			int pos = getHeaderNames(wb.getSheet(SHEET_NODEATTRIBUTES), 1, (short)1).size() + 2;
			s_dataAttribs = getAttributeProperties(wb.getSheet(SHEET_NODEATTRIBUTES), (short)pos);
			s_objectCreation = getObjectCreationConfig(wb.getSheet(SHEET_OBJECTCREATION));
			s_nodeSpecificTypes = getNodeSpecificTypes(wb.getSheet(SHEET_NODESPECIFIC_TYPE));
			String nodeProperties = getNodePropertiesLocation(wb.getSheet(SHEET_PACKAGEMAP));
			// An empty location ends the run before any file is written.
			if ("".equals(nodeProperties)) {
				return null;
			}
			createNodePropertiesFile(javaSourcePath + nodeProperties);
			return nodeProperties;
		} finally {
			Files.close(fileInputStream);
		}
	}

	/**
	 * Reads key/value pairs from row 1 onward; a non-empty key whose package cell is empty causes
	 * an exception.
	 */
	private static TreeMap<String, String> getPackages(HSSFSheet sheet) {
		TreeMap<String, String> ret = getKeyValues(sheet, (short)1, false);
		for (String key : ret.keySet()) {
			if (key != null && !key.equals("")) {
				if (ret.get(key) == null || ret.get(key).equals("")) {
					throw new IllegalArgumentException("Missing package for " + key);
				}
			}
		}
		return ret;
	}

	/**
	 * Reads a grid that has child (or adapter) classes as headers from column 2 of row 0, the node
	 * class in column 0 and comma-separated node types in column 1. A cell containing "x" marks
	 * that header's class, and "*" stands for INode. Example: row ".Foo" with types "A,B", an "x"
	 * under ".Bar" and a type cell "T1,T2" gives (Nodes-pkg.Foo, A) and (Nodes-pkg.Foo, B), each
	 * mapping rightPackage-pkg.Bar to {T1, T2}.
	 */
	private static TwinMap<String, String, TreeMap<String, TreeSet<String>>> getClassMapping(HSSFSheet sheet, String rightPackage, short typeNameRow) {
		TwinMap<String, String, TreeMap<String, TreeSet<String>>> ret = new TwinMap<String, String, TreeMap<String, TreeSet<String>>>();
		if (sheet == null) {
			return ret;
		}

		Vector<String> headernames = getHeaderNames(sheet, 0, (short)2);
		Vector<String> typeNames = null;
		if (typeNameRow >= 0) {
			typeNames = getArray(sheet, typeNameRow, 2, headernames.size()).elementAt(0);
		}
		// Reads two leading columns plus one column per header.
		Vector<Vector<String>> array = getArray(sheet, typeNames != null ? (short)2 : (short)1, 0, headernames.size() + 2);
		for (Vector<String> row : array) {
			// A row whose first cell is missing ends the sheet.
			if (row.elementAt(0) == null) {
				break;
			}
			String nodeclass = row.elementAt(0).startsWith(".") ? s_packageMap.get(PACKAGE_NODE) + row.elementAt(0) : row.elementAt(0);
			String typeString = row.elementAt(1) != null ? row.elementAt(1) : "";
			// With no types, "".split yields [""], so the row is stored under the empty node type.
			String[] types = typeString.split("[,]");
			for (String type : types) {
				for (int headNr = 0; headNr < headernames.size(); headNr++) {
					TreeSet<String> headerTypes = new TreeSet<String>();
					String fieldValue = row.elementAt(headNr + 2);
					if ("x".equalsIgnoreCase(fieldValue) || "*".equals(fieldValue)) {
						if (typeNames != null && typeNames.elementAt(headNr) != null && !typeNames.elementAt(headNr).equals("")) {
							// there are several nodetypes defined
							String[] typeNamesCell = typeNames.elementAt(headNr).split("[,]");
							for (String typeName : typeNamesCell) {
								headerTypes.add(typeName);
							}
						} else {
							// The empty type marks a child with no type restriction; writeTreeMap
							// then omits the parentheses.
							headerTypes.add("");
						}
						String child;
						if ("*".equals(fieldValue)) {
							child = "lorlara.tresos.datamodel2.data.node.INode";
						} else {

							child = headernames.elementAt(headNr).startsWith(".") ? s_packageMap.get(rightPackage) + headernames.elementAt(headNr)
									: headernames.elementAt(headNr);
						}
						TreeMap<String, TreeSet<String>> headerClassTypes;
						// Rows that repeat the same node class and type merge into one map instead
						// of replacing it.
						if (ret.get(nodeclass, type) != null) {
							headerClassTypes = ret.get(nodeclass, type);
						} else {
							headerClassTypes = new TreeMap<String, TreeSet<String>>();

						}
						if (headerClassTypes.get(child) == null) {
							headerClassTypes.put(child, headerTypes);
						} else {
							headerClassTypes.get(child).addAll(headerTypes);
						}
						ret.put(nodeclass, type, headerClassTypes);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Header row 1 from the given column names the attributes, and data rows start at row 2 with
	 * the class in column 0 and the types in column 1. Each non-empty cell holds comma-separated
	 * default values, and "NULL" means an attribute with no default list.
	 */
	private static TwinMap<String, String, Vector<AttributeProperties>> getAttributeProperties(HSSFSheet sheet, short column) {
		TwinMap<String, String, Vector<AttributeProperties>> ret = new TwinMap<String, String, Vector<AttributeProperties>>();
		Vector<String> attrNames = getHeaderNames(sheet, 1, column);
		Vector<Vector<String>> classes_types = getArray(sheet, (short)2, 0, 2);
		// Both arrays start at row 2, so the n-th class row lines up with the n-th config row
		// through class_type_nr.
		Vector<Vector<String>> config = getArray(sheet, (short)2, column, attrNames.size());
		int class_type_nr = -1;
		for (Vector<String> class_type : classes_types) {
			if (class_type.elementAt(0) == null) {
				break;
			}
			class_type_nr++;
			String nodeClass = class_type.elementAt(0).startsWith(".") ? s_packageMap.get(PACKAGE_NODE) + class_type.elementAt(0) : class_type.elementAt(0);
			String[] types = class_type.elementAt(1) != null ? class_type.elementAt(1).split("[,]") : new String[] {
				""
			};
			for (String typeString : types) {

				Vector<AttributeProperties> map = new Vector<AttributeProperties>();
				for (int attrNr = 0; attrNr < attrNames.size(); attrNr++) {
					String attrName = attrNames.elementAt(attrNr);
					String values = config.elementAt(class_type_nr).elementAt(attrNr);
					if (values == null || values.equals("")) {
						continue;
					}
					if (values.equals("NULL")) {
						values = null;
					}
					// Every attribute name must appear on the Attributes sheet, or the whole run
					// fails.
					if (!s_attrTypes.keySet().contains(attrName)) {
						throw new IllegalArgumentException("WARNING: unknown attribute: " + attrName);
					} else {
						int type = s_attrTypes.get(attrName);
						AttributeProperties prop = new AttributeProperties(attrName, type, values != null ? values.split("[,]") : null);
						map.add(prop);
					}
				}
				// Each listed node type gets its own vector holding the same properties.
				ret.put(nodeClass, typeString, map);
			}
		}
		return ret;
	}

	/**
	 * Finds the row labelled "Name" in column 0 and reads name/type pairs from the rows below it;
	 * if the label is missing, getRowNr gives -1 and reading starts at row 0.
	 */
	private static TreeMap<String, Integer> getAttribTypes(HSSFSheet sheet) throws Exception {
		TreeMap<String, Integer> ret = new TreeMap<String, Integer>();
		if (sheet == null) {
			return ret;
		}
		int rowNr = getRowNr(sheet, "Name", 0) + 1;
		TreeMap<String, String> values = getKeyValues(sheet, (short)rowNr, false);
		for (String key : values.keySet()) {
			if (key.equals("")) {
				break;
			}
			String value = values.get(key);
			int type = AttributeProperties.parseTypeString(key, value);
			ret.put(key, type);
		}
		return ret;
	}

	/**
	 * Row 0 names the sub-types from column 2 on, row 1 gives each column's package-map key, and
	 * data starts at row 2. Rows with an empty class are skipped rather than ending the read.
	 */
	private static TwinMap<String, String, TreeMap<String, String>> getNodeSpecificTypes(HSSFSheet sheet) {
		TwinMap<String, String, TreeMap<String, String>> ret = new TwinMap<String, String, TreeMap<String, String>>();
		if (sheet == null) {
			return ret;
		}
		HSSFRow packageRow = sheet.getRow(1);
		Vector<String> nodeTypeNames = getHeaderNames(sheet, 0, (short)2);
		Vector<Vector<String>> array = getArray(sheet, (short)2, 0, nodeTypeNames.size() + 2);
		for (Vector<String> row : array) {
			String nodeClassStr = row.elementAt(0);
			if (nodeClassStr == null || nodeClassStr.equals("")) {
				continue;
			}
			String nodeClass = nodeClassStr.startsWith(".") ? s_packageMap.get(PACKAGE_NODE) + nodeClassStr : nodeClassStr;
			// Column 1 may be empty, which gives a null secondary key; writeNodeSpecificTypes then
			// writes no type suffix for it.
			String typeString = row.elementAt(1);
			for (int i = 0; i < nodeTypeNames.size(); i++) {
				String subTypeName = nodeTypeNames.elementAt(i);
				String typeValue = row.elementAt(i + 2);
				if (typeValue == null || typeValue.equals("")) {
					continue;
				}
				HSSFCell pkgCell = packageRow.getCell((short)(i + 2));
				// A dotted value is expanded with the package of its own column, so ".X" in a
				// column whose row-1 key is "Adapters" becomes the Adapters package plus ".X".
				if (typeValue.startsWith(".")) {
					typeValue = s_packageMap.get(pkgCell.getStringCellValue()) + typeValue;
				}
				TreeMap<String, String> map = ret.get(nodeClass, typeString);
				if (map == null) {
					map = new TreeMap<String, String>();
					ret.put(nodeClass, typeString, map);
				}
				map.put(subTypeName, typeValue);
			}
		}
		return ret;
	}

	/**
	 * Reads five columns below the "BaseClass" label row: base class, node type, created class,
	 * the package key for the base class and the package key for the created class.
	 */
	private static TwinMap<String, String, String> getObjectCreationConfig(HSSFSheet sheet) throws Exception {
		TwinMap<String, String, String> ret = new TwinMap<String, String, String>();
		if (sheet == null) {
			return ret;
		}
		int startRow = getRowNr(sheet, "BaseClass", 0) + 1;
		Vector<Vector<String>> array = getArray(sheet, (short)startRow, 0, 5);
		for (Vector<String> row : array) {
			String cls = row.elementAt(0);
			if (cls == null || cls.equals("")) {
				break;
			}
			String baseClass = cls.startsWith(".") ? s_packageMap.get(row.elementAt(3)) + cls : cls;
			String typeString = row.elementAt(1);
			cls = row.elementAt(2);
			// For a dotted created class, a missing package key stops the run with an exception
			// naming the key.
			if (cls.startsWith(".")) {
				// must be determined via package column
				if (s_packageMap.get(row.elementAt(4)) == null) {
					throw new Exception("No package-name defined for \"" + row.elementAt(4) + "\"");
				}
			}
			String creationClass = cls.startsWith(".") ? s_packageMap.get(row.elementAt(4)) + cls : cls;
			ret.put(baseClass, typeString, creationClass);
		}
		return ret;
	}

	/**
	 * Nothing is written when the adapters, allowed-children and attribute maps are all empty,
	 * even if the object-creation or node-specific-type maps hold entries.
	 */
	private static void createNodePropertiesFile(String propertiesFilePath) throws IOException {
		if (s_adapters.getPrimaryKeys().size() == 0 && s_allowedChilds.getPrimaryKeys().size() == 0 && s_attribs.getPrimaryKeys().size() == 0) {
			return;
		}
		System.out.println("Generating " + propertiesFilePath);
		String header = "# DO NOT CHANGE - this file has been created by class " + Excel2NodeProperties.class.getName() + "\n";
		header += "# see class NodeProperties for further details about this file\n\n";
		header += "# the node-class can contain nodes of the following classes and their subclasses. All not listed classes are not allowed to be childs!\n";
		header += "# <node-class>.ALLOWED_CHILDS[(<nodetype>)]=<node-class>[(nodetype)];<node-class>[(nodetype)]...\n";
		header += "\n";
		header += "# the following INodeAdapters should be registered at the node-class\n";
		header += "# <node-class>.ADAPTERS[(nodetype)]=<adapter-class>;<adapter-class>...\n";
		header += "\n";
		header += "# the following AttributeProperties are defined for the node-class.\n";
		header += "# See members of class AttributeProperties for which Types are allowed.\n";
		header += "# Omit the praefix TYPE_ (e.g. STRING). You can specify several types here.\n";
		header += "# <node-class>.ATTRIBUTE_PROPERTIES[(nodetype)]=<name>,<type>[,<type>...][(<default-value>,<default-value>...)]; \n";
		header += "\n";
		header += "# for each nodeclass/nodetype you can define subTypes (stored in class NodeType)\n";
		header += "# <node-class>.NODESPECIFIC_TYPE[(nodetype)]=<subTypeName>=<subTypeString>[,<subTypeName>=<subTypeString>]...\n";
		header += "\n";
		header += "# Note, that you can use a backslash at the end of a line of a properties-file to continue the (logical) line at the next line.";
		header += "\n\n\n";
		FileWriter fw = null;
		try {
			Files.assurePathExists(new File(propertiesFilePath));
			fw = new FileWriter(propertiesFilePath);
			fw.write(header);
			// create a list of all classes, that are use for adapters, allowed
			// childs and attributes
			TreeSet<String> allClasses = new TreeSet<String>(new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					if (o1 instanceof String && o2 instanceof String) {
						String simpleO1 = getSimpleName((String)o1);
						String simpleO2 = getSimpleName((String)o2);
						// Classes of the same simple name in different packages are told apart by
						// their full names, so none of them is dropped.
						int result = simpleO1.compareTo(simpleO2);
						return result != 0 ? result : ((String)o1).compareTo((String)o2);
					} else {
						return o1.toString().compareTo(o2.toString());
					}
				}
			});
			allClasses.addAll(s_adapters.getPrimaryKeys());
			allClasses.addAll(s_allowedChilds.getPrimaryKeys());
			allClasses.addAll(s_attribs.getPrimaryKeys());
			for (String clazz : allClasses) {
				fw.write("\n# " + getSimpleName(clazz) + "\n");
				writeTreeMap(fw, clazz, s_adapters, KEY_ADAPTERS);
				writeTreeMap(fw, clazz, s_allowedChilds, KEY_ALLOWED_CHILDS);
				writeAttributeProperties(fw, clazz, KEY_ATTRIBUTE_PROPERTIES, s_attribs);
				writeAttributeProperties(fw, clazz, KEY_DATA_ATTRIBUTE_PROPERTIES, s_dataAttribs);
				writeNodeSpecificTypes(fw, clazz);
			}
			// The object-creation lines follow all class sections and are independent of
			// allClasses.
			writeNodeCreation(fw);
		} finally {
			Files.close(fw);
		}
	}

	/**
	 * "a.b.C" gives "C"; a name with no dot is returned unchanged.
	 */
	private static String getSimpleName(String string) {
		int idx = string.lastIndexOf('.');
		if (idx < 0) {
			return string;
		}
		return string.substring(idx + 1);
	}

	/**
	 * Writes one entry per node type, using backslash line continuations. For example:
	 * "cls.TAG(T)=\", then "  name,STRING(a,b);\", then a final "  other,INT;" without a
	 * backslash. Types with no properties are skipped.
	 */
	private static void writeAttributeProperties(FileWriter fw, String clazz, String tag,
			TwinMap<String, String, Vector<AttributeProperties>> twinMap)
			throws IOException {
		for (String key : twinMap.getSecondaryKeys(clazz)) {
			String keySuffix = "";
			if (key != null && key.equals("") == false) {
				keySuffix = "(" + key + ")";
			}
			Vector<AttributeProperties> map = twinMap.get(clazz, key);
			if (map == null) {
				continue;
			}
			AttributeProperties[] props = map.toArray(new AttributeProperties[0]);
			if (props == null || props.length <= 0) {
				continue;
			}
			fw.write(clazz + "." + tag + keySuffix + "=\\\n");

			for (AttributeProperties prop : props) {
				fw.write("  " + prop.getName() + ",");
				fw.write(prop.getTypeString());
				if (prop.getDefaultAttribute() != null) {
					String[] values = prop.getDefaultAttribute();
					if (values == null || values.length <= 0) {
						// An empty default list is written like a property without defaults.
						if (prop != props[props.length - 1]) {
							fw.write(";\\\n");
						} else {
							fw.write(";\n");
						}
						continue;
					}
					fw.write("(");
					for (int i = 0; i < values.length; i++) {
						fw.write(values[i]);
						if (i < values.length - 1) {
							fw.write(",");
						}
					}
					fw.write(")" + ";");

					if (prop != props[props.length - 1]) {
						fw.write("\\");
					}
					fw.write("\n");

				} else {
					if (prop != props[props.length - 1]) {
						fw.write(";\\\n");
					} else {
						fw.write(";\n");
					}
				}
			}
		}
	}

	/**
	 * With several children, each child goes on its own continuation line ending in ";"; a single
	 * child is written on one line with no trailing ";". For example, {a.B→{""}, a.C→{T1,T2}}
	 * writes "  a.B;\" and "  a.C(T1,T2);".
	 */
	private static void writeTreeMap(FileWriter fw, String clazz, TwinMap<String, String, TreeMap<String, TreeSet<String>>> twinMap, String key)
			throws IOException {
		for (String type1 : twinMap.getSecondaryKeys(clazz)) {
			String type1String = "";
			if (type1 != null && type1.equals("") == false) {
				type1String = "(" + type1 + ")";
			}

			TreeMap<String, TreeSet<String>> allowedChilds = twinMap.get(clazz, type1);
			if (allowedChilds == null) {
				continue;
			}
			if (allowedChilds.size() > 1) {
				fw.write(clazz + "." + key + type1String + "=\\\n");
				Iterator<String> iter = allowedChilds.keySet().iterator();
				while (iter.hasNext()) {
					String childClass = iter.next();
					fw.write("  " + childClass);

					TreeSet<String> treeSet = allowedChilds.get(childClass);
					if (treeSet.size() > 0) {
						// no constructor-param necessary if empty or null
						if (treeSet.size() > 1 || (treeSet.first() != null && !"".equals(treeSet.first()))) {
							fw.write("(");
							Iterator<String> i = treeSet.iterator();
							while (i.hasNext()) {
								String myType = i.next();
								fw.write(myType != null ? myType : "");
								if (i.hasNext()) {
									fw.write(",");
								}
							}
							fw.write(")");
						}
					}
					fw.write(";");
					if (iter.hasNext()) {
						fw.write("\\");
					}
					fw.write("\n");
				}
			} else if (allowedChilds.size() == 1) {
				String childClass = allowedChilds.keySet().iterator().next();
				fw.write(clazz + "." + key + type1String + "=" + childClass);

				TreeSet<String> treeSet = allowedChilds.get(childClass);
				if (treeSet != null && treeSet.size() > 1 || (treeSet.first() != null && !"".equals(treeSet.first()))) {
					fw.write("(");
					for (String myType : treeSet) {
						fw.write(myType != null ? myType : "");
						if (myType != null && !myType.equals(treeSet.last())) {
							fw.write(",");
						}
					}
					fw.write(")");
				}
				fw.write("\n");
			}
		}
	}

	/**
	 * Writes one line per sub-type, in the form "cls.KEY(type)=SubName=Value".
	 */
	private static void writeNodeSpecificTypes(FileWriter fw, String clazz) throws IOException {
		for (String typeString : s_nodeSpecificTypes.getSecondaryKeys(clazz)) {
			for (String subTypeName : s_nodeSpecificTypes.get(clazz, typeString).keySet()) {
				String typeSuffix = typeString != null && typeString.length() != 0 ? "(" + typeString + ")" : "";

				fw.write(clazz + "." + KEY_NODESPECIFIC_TYPE + typeSuffix + "=");

				String customString = s_nodeSpecificTypes.get(clazz, typeString).get(subTypeName);
				fw.write(subTypeName + "=" + customString + "\n");

			}
		}
	}

	/**
	 * Writes one line per base class and node type, in the form "base.KEY(type)=created".
	 */
	private static void writeNodeCreation(FileWriter fw) throws IOException {
		fw.write("# NodeFactory: here you can configure, which class should be created for which baseclass/nodetype.\n");
		fw.write("# <baseclass>.OBJECTCREATION[(<nodetype>)]=<created class>\n");
		for (String baseClass : s_objectCreation.getPrimaryKeys()) {
			for (String typeString : s_objectCreation.getSecondaryKeys(baseClass)) {
				String createdObject = s_objectCreation.get(baseClass, typeString);
				String typeSuffix = "";
				if (typeString != null && typeString.length() > 0) {
					typeSuffix = "(" + typeString + ")";
				}
				fw.write(baseClass + "." + KEY_OBJECT_CREATION);
				fw.write(typeSuffix + "=" + createdObject + "\n");
			}
		}
	}

	// Functions to get the excel content

	private static Vector<String> getHeaderNames(HSSFSheet sheet, int row, short column) {
		// Collects header strings along a row, starting at the given column and ending at the
		// first missing cell or at a string shorter than two characters; a missing sheet gives an
		// empty list.
		Vector<String> headers = new Vector<String>();
		if (sheet == null) {
			return headers;
		}
		HSSFRow headerRow = sheet.getRow(row);
		HSSFCell cell;
		for (short cellNr = column; (cell = headerRow.getCell(cellNr)) != null; cellNr++) {
			String header = cell.getStringCellValue();
			if (header == null || header.length() < 2) {
				break;
			}
			headers.add(header);
		}
		return headers;
	}

	/**
	 * Reads column 0 as the key and column 1 as the value from rowNr downward, ending at the first
	 * missing row, a missing cell or an empty key.
	 */
	private static TreeMap<String, String> getKeyValues(HSSFSheet sheet, short rowNr, boolean classCheck) {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		HSSFRow row;
		while ((row = sheet.getRow(rowNr)) != null) {
			HSSFCell cell_key = row.getCell((short)0);
			HSSFCell cell_value = row.getCell((short)1);
			if (cell_key == null || cell_value == null) {
				return ret;
			}
			String key = cell_key.getStringCellValue();
			String value = cell_value.getStringCellValue();
			if ("".equals(key)) {
				break;
			}
			ret.put(key, value);
			if (classCheck) {
				String strClass = value;
				if (strClass.startsWith(".")) {
					strClass = s_packageMap.get(PACKAGE_NODE) + strClass;
				}
			}
			rowNr++;
		}
		return ret;
	}

	/**
	 * Reads `columns` cells per row from colNr onward until a row is missing. Missing or empty
	 * cells become null, and numeric cells lose a trailing ".0" (3.0 becomes "3"). When colNr is
	 * 0, an empty string in the first column ends the read and drops that row.
	 */
	private static Vector<Vector<String>> getArray(HSSFSheet sheet, short rowNr, int colNr, int columns) {
		Vector<Vector<String>> ret = new Vector<Vector<String>>();
		if (sheet == null) {
			return ret;
		}
		HSSFRow row;
		while ((row = sheet.getRow(rowNr)) != null) {
			Vector<String> rowContents = new Vector<String>();
			for (int columnNr = colNr; columnNr < columns + colNr; columnNr++) {
				String value;
				HSSFCell cell = row.getCell((short)columnNr);
				if (cell == null) {
					rowContents.add(null);
				} else {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						value = Double.toString(cell.getNumericCellValue());
						if (value.endsWith(".0"))
							value = value.substring(0, value.length() - 2);
					} else
						value = cell.getStringCellValue();
					if (value == null || value.equals("")) {
						if (columnNr == 0) {
							return ret;
						} else {
							rowContents.add(null);
						}
					} else {
						rowContents.add(value);
					}
				}
			}
			ret.add(rowContents);
			rowNr++;
		}
		return ret;
	}

	/**
	 * Searches the given column case-insensitively from row 0 to the last row, and returns -1 when
	 * nothing matches.
	 */
	private static short getRowNr(HSSFSheet sheet, String target, int column) {
		for (short rowNr = 0; rowNr <= sheet.getLastRowNum(); rowNr++) {
			HSSFRow row = sheet.getRow(rowNr);
			if (row == null) {
				continue;
			}
			HSSFCell cell = row.getCell((short)column);
			if (cell == null) {
				continue;
			}
			String value = cell.getStringCellValue();
			if (value.equalsIgnoreCase(target)) {
				return rowNr;
			}
		}
		return -1;
	}

	/**
	 * Reads column 1 of the row labelled "NodePropertiesLocation:"; if that row is absent, the
	 * result is "".
	 */
	private static String getNodePropertiesLocation(HSSFSheet sheet) {
		HSSFRow row = sheet.getRow(getRowNr(sheet, "NodePropertiesLocation:", 0));
		if (row == null) {
			return "";
		}
		HSSFCell cell = row.getCell((short)1);
		String nodeProperties = cell.getStringCellValue();
		return nodeProperties;
	}
}
