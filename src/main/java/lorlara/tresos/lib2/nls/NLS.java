/*
 * Builds messages from a resource bundle through ResourceHandler, localized or not, under keys
 * prefixed "NLS."; a failed lookup yields the exception's message in place of the text.
 */
package lorlara.tresos.lib2.nls;

import lorlara.tresos.lib2.util.ResourceHandler;

public class NLS {

	public static final String	DEFAULT_RESOURCE_BUNDLE = "nls"; 
	
	protected static String getLocalizedMessage (final String resourceBundle, 
			final ClassLoader bundleClassLoader, final String identifier, final Object[] parameters) {
		final String[] params = new String[parameters.length];
		for (int pNr = 0; pNr < parameters.length; pNr++) {
			// A null parameter becomes "-" and any other its toString(), so params keeps one entry
			// per parameter.
			params[pNr] = (parameters[pNr] != null ? parameters[pNr].toString() : "-");
		}
		String message = "";
		try {				
			message = ResourceHandler.getLocalizedString("NLS." + identifier, params, 
					resourceBundle, bundleClassLoader);
		}
		catch (Exception e) {
			message = e.getLocalizedMessage();
		}
			
		return message;
	}
	
	protected static String getMessage (final String resourceBundle, 
			final ClassLoader bundleClassLoader, final String identifier, final Object[] parameters) {
		final String[] params = new String[parameters.length];
		for (int pNr = 0; pNr < parameters.length; pNr++) {
			params[pNr] = (parameters[pNr] != null ? parameters[pNr].toString() : "-");
		}
		// Starts as null, unlike the localized variant's "", but is then set either by the lookup
		// or by the exception's message.
		String message = null;
		try {				
			message = ResourceHandler.getNonLocalizedString("NLS." + identifier, params, 
					resourceBundle, bundleClassLoader);
		}
		catch (Exception e) {
			message = e.getMessage();
		}
			
		return message;
	}

}
