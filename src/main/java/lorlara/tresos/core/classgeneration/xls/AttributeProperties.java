package lorlara.tresos.core.classgeneration.xls;

/**
 * Class that holds information about an attribute.
 * 
 */
public class AttributeProperties
{
	/**
	 * Offset by which the modifier bit-masks below are shifted down
	 * into the type-int.
	 */
	private static final int MODIFIER_OFFSET = 16;

	/** Value for a attribute with a String. */
	public static final int TYPE_STRING  = 1;
	/** Value for a attribute with a Boolean. */
	public static final int TYPE_BOOLEAN = 2;
	/** Value for a attribute with a Long. */
	public static final int TYPE_LONG    = 3;
	/** Value for a attribute with a Double. */
	public static final int TYPE_DOUBLE  = 4;
	
	/** Bit-mask to get the primitive type (String, Double, ...) from the set of modifier. */
	public static final int PRIMITIVE_TYPE_MASK = 7; // TYPE_STRING | TYPE_BOOLEAN | TYPE_LONG | TYPE_DOUBLE
	
	/**
	 * Bit-mask for a attribute which has a array of values. <br>
	 * If this bit is not set, the attribute -type (String, Double, ...) 
	 * has only one value. If this bit is set, the attribute can have more than one value.
	 * A array of Strings can be then used as attribute-value for example.<br>
	 * This bit can be used in combination with other modifiers.
	 */
	public static final int TYPE_ARRAY_MODIFIER = 0x100000 >> MODIFIER_OFFSET;
	
	/** Array of Strings value for a attribute. */
	public static final int TYPE_STRING_ARRAY  = TYPE_STRING | TYPE_ARRAY_MODIFIER;
	/** Array of Boolean values for a attribute. */
	public static final int TYPE_BOOLEAN_ARRAY = TYPE_BOOLEAN | TYPE_ARRAY_MODIFIER;
	/** Array of Long values for a attribute. */
	public static final int TYPE_LONG_ARRAY    = TYPE_LONG | TYPE_ARRAY_MODIFIER;
	/** Array of Double values for a attribute. */
	public static final int TYPE_DOUBLE_ARRAY  = TYPE_DOUBLE | TYPE_ARRAY_MODIFIER;
	
	/**
	 * Bit-mask for a attribute which are used internal only and 
	 * will not usable in XDM or in the Session.<p>
	 * This bit can be used in combination with other modifiers.
	 */
	public static final int TYPE_INTERNAL_MODIFIER = 0x200000 >> MODIFIER_OFFSET;
	
	/**
	 * Bit-mask for a attribute which are mandatory. 
	 * Those attributes must be enabled in XDM. <p>
	 * This bit can be used in combination with other modifiers.
	 */
	public static final int TYPE_MANDATORY_MODIFIER = 0x400000 >> MODIFIER_OFFSET;

	/**
	 * Delimiter-string for the type-string for attributes in TXT file. 
	 * See method getTypeString();
	 */
	private static final String STRINGS_FOR_TYPES_DELIM = ",";
	
	/**
	 * Array that contains available types-names for attributes 
	 * that can be defined in a type-string for a attribute.
	 */
	private static final String[] STRINGS_FOR_TYPES = new String[]{
		"STRING",
		"BOOLEAN",
		"LONG",
		"DOUBLE",
		"ARRAY_MODIFIER",
		"INTERNAL_MODIFIER",
		"MANDATORY_MODIFIER"
	};
	
	/**
	 * Index of the first modifier (ARRAY_MODIFIER) in STRINGS_FOR_TYPES. <br>
	 * The entries before it are the primitive types (STRING...DOUBLE).
	 */
	private static final int STRINGS_FOR_TYPES_MODIFIER_OFFSET = 4;
	
	/** The name of the Attribute. */
	protected String m_name = null;
	/** Type of the attribute. */
	protected int m_type = -1;
	/** If not a mandatory attribute, possible a default-value. */
	protected String[] m_defaultAttribute = null;

	/**
	 * Constructor.
	 * 
	 * @param name
	 * 		Name of the attribute.
	 * @param type
	 * 		Class-Type for the attribute.
	 * @param defaults
	 * 		If not mandatory, the default-value(s) for the attribute.
	 */
	public AttributeProperties(String name, int type, String[] defaults)
	{
		// Only a non-empty defaults array is kept. A null or empty one leaves m_defaultAttribute
		// null, so getDefaultAttribute() returns null and never an empty array.
		m_name = name;
		m_type = type;
		if(defaults != null && defaults.length > 0) {
			m_defaultAttribute = defaults;
		}
	}

	/**
	 * @return The name of the attribute.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return Returns the m_type.
	 */
	public int getType() { return m_type; }

	/**
	 * @return Returns the default-attribute-value.
	 */
	public String[] getDefaultAttribute() { return m_defaultAttribute; }
	
	/**
	 * Gets a string that describes the type of the attribute. Including modifier.
	 * 
	 * @return A string describing the type.
	 */
	public String getTypeString() {
		// Create a string such as "STRING,INTERNAL_MODIFIER",
		// or "STRING,ARRAY_MODIFIER,INTERNAL_MODIFIER"
		
		final StringBuffer sb = new StringBuffer(STRINGS_FOR_TYPES[(m_type & PRIMITIVE_TYPE_MASK) - 1]);
		
		// check the following bits to check whether the modifiers are set
		for(int i = 0; i < STRINGS_FOR_TYPES.length - STRINGS_FOR_TYPES_MODIFIER_OFFSET; i++) {
			// i...check the position of the modifier-bits (from the right)
			if( (m_type & TYPE_ARRAY_MODIFIER << i) == TYPE_ARRAY_MODIFIER << i) {
				// Modifier bit i (16 << i) maps to name index i + 4. For example, type 49 = 1 | 16
				// | 32 gives "STRING,ARRAY_MODIFIER,INTERNAL_MODIFIER". The low three bits must
				// hold a primitive type 1 to 4 for the first lookup to hit a primitive name.
				sb.append(STRINGS_FOR_TYPES_DELIM + STRINGS_FOR_TYPES[ i + STRINGS_FOR_TYPES_MODIFIER_OFFSET]);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Parses the integer-type from a type-string of a att in Textfile.
	 * 
	 * @param propName
	 * 			Name of the property, will used for a exception in an error-case.
	 * @param typeString
	 * 			The typeString for an attribute to parse.
	 * 			For example "STRING,ARRAY_MODIFIER"
	 * @return The parsed type.
	 * @throws Exception
	 * 			If the typeString is invalid.
	 */
	public static int parseTypeString(final String propName, 
			final String typeString) throws Exception {
		// Starts at 0, so a string that yields no tokens is rejected after the loop.
		int type = 0;

		// Splits on commas and drops the spaces around them, so "STRING , ARRAY_MODIFIER" gives
		// two tokens. Spaces at the very start or end of typeString are kept and make that token
		// invalid.
		final String[] tokens = typeString.split("\\s*[" + STRINGS_FOR_TYPES_DELIM + "]\\s*");

		for(int i = 0; i < tokens.length;i++) {
			String token = tokens[i];

			// Accepts the constant names as written in this class, so "TYPE_STRING" parses like
			// "STRING".
			if(token.startsWith("TYPE_")) {
				token = token.substring(5);
			}
			boolean found = false;
			
			for(int j = 0;j < STRINGS_FOR_TYPES.length;j++) {
				// Names match ignoring case. A modifier at index j ORs in 16 << (j - 4), so
				// "MANDATORY_MODIFIER" adds 64.
				if(STRINGS_FOR_TYPES[j].equalsIgnoreCase(token)) {
					// internal integer-value of the type "STRING,..." is 1.
					if(j < STRINGS_FOR_TYPES_MODIFIER_OFFSET) {
						// the first values are primitive typs; modifier bits found before are kept
						type = (type & ~PRIMITIVE_TYPE_MASK) | (j + 1);
					}
					else {
						// the next values are the modifiers
						// 0..TYPE_ARRAY_MODIFIER, 
						// 1...TYPE_INTERNAL_MODIFIER, 
						// 2...TYPE_MANDATORY_MODIFIER
						type = type | (TYPE_ARRAY_MODIFIER << (j - STRINGS_FOR_TYPES_MODIFIER_OFFSET));
					}
					found = true;
					// Stops at the first matching name and leaves only the inner loop.
					break;
				} // if: token.equals
			} // for: all STRINGS_FOR_TYPES
			
			// One unknown token rejects the whole string.
			if(!found) {
				throw new Exception(	"Invalid type-string for AttributeProperties " 
										+ propName + ": " + typeString);
			}
		}
		// Type is 0 only when split returns no tokens, as for ",". Modifiers alone give a non-zero
		// type and are accepted.
		if(type != 0) {
			return type;
		}
		else {
			throw new Exception(	"Invalid type-string for AttributeProperties " 
									+ propName + ": " + typeString);
		}
	}
	
} // end: class AttributeProperties
