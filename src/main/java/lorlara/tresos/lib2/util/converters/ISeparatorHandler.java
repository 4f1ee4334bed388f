package lorlara.tresos.lib2.util.converters;

/**
 * Provides separator sets to format numbers
 */
public interface ISeparatorHandler {
	// separators:
	/**
	 * Space as separator for numbers
	 */
	public static final String SEPARATOR_SPACE = " ";
	/**
	 * Apostrophes ' as separator for numbers
	 */
	public static final String SEPARATOR_APOSTROPHE = "'";
}
