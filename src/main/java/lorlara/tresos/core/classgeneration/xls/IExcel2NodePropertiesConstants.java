package lorlara.tresos.core.classgeneration.xls;

/**
 * Map keys shared by the code that reads and writes NodeProperties objects. Reader and writer
 * must use the same string, so changing a value stops entries written under the old key from being
 * found.
 */
public interface IExcel2NodePropertiesConstants {
	
	/** Key to read an adapter-map from a NodeProperties-object 
	 *	and write an adapter-map into them. */
	public static final String KEY_ADAPTERS = "ADAPTERS";
	/** Key to read an attribute-map from a NodeProperties-object 
	 *	and write an attribute-map into them. */
	public static final String KEY_ATTRIBUTE_PROPERTIES = "ATTRIBUTE_PROPERTIES";
	/** Key to read an data-attribute-map from a NodeProperties-object 
	 *	and write an data-attribute-map into them. */
	public static final String KEY_DATA_ATTRIBUTE_PROPERTIES = "DATA_ATTRIBUTE_PROPERTIES";
	/** Key to read a list with allowed (sub-)childs from a NodeProperties-object 
	 *  and write a list with allowed (sub-)childs into them. */
	public static final String KEY_ALLOWED_CHILDS = "ALLOWED_CHILDS";
	/** Key to read a node-specific-type from a NodeProperties-object and write a node-specific-type into them. */
	public static final String KEY_NODESPECIFIC_TYPE = "NODESPECIFIC_TYPE";
	/** Key to read a TypeCreationResolver from a NodeProperties-object and write a TypeCreationResolver into them. */
	public static final String KEY_OBJECT_CREATION = "OBJECTCREATION";
	/** Key for the object itself. */
	public static final String KEY_OBJECT = "OBJECT";
	
}
