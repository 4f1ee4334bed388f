package lorlara.tresos.lib2.util;

public abstract class DefaultOperationStatusEnrichFormatter implements IOperationStatusFormatter {	
	
	private static final int MAX_SHORTENED_STRING_LENGTH = 25;
	
	@Override
	public String enrichFormatParameter(final Object obj, final boolean localized, final boolean brief) {
		return formatParameter(obj, localized, brief);
	}
	
	/*
	 * In brief mode, strings longer than MAX_SHORTENED_STRING_LENGTH are cut
	 * to their last characters and prefixed with "...".
	 */
	protected static String getShortenedString(final String str, final boolean brief) {
		if (!brief || str.length() <= MAX_SHORTENED_STRING_LENGTH ) {
			return str;
		}
		else {
			// In brief mode, a 30-character string becomes "..." plus its last 25 characters, 28
			// in total.
			return "..." + str.substring(str.length() - MAX_SHORTENED_STRING_LENGTH);
		}
	}

}
