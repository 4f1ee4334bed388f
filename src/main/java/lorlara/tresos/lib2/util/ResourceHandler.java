package lorlara.tresos.lib2.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Offers functionality to get localized and un-localized strings. Note that you can register several resource bundles, and
 * each will be accessed by a different key.
 */
public class ResourceHandler {

    // bundle-keys
    public static final String BUNDLE_NAME_DATAMODEL = "datamodel";

    private final static Locale s_defaultLocale = new Locale("", "", "");
    private static Locale s_locale = Locale.getDefault();

    /**
     * maps a key to a localized resource-bundle
     */
    private static HashMap<ResourceKey, ResourceBundle> s_localizedBundles = new HashMap<ResourceKey, ResourceBundle>();
    /**
     * maps a key to a un-localized resource-bundle
     */
    private static HashMap<ResourceKey, ResourceBundle> s_nonlocalizedBundles = new HashMap<ResourceKey, ResourceBundle>();
    /**
     * maps a key to a a path for a resource-bundle
     */
    private static HashMap<ResourceKey, String> s_resources = new HashMap<ResourceKey, String>();

    // ----------------------------------------------------------------------------------------------------

    // ensure that this class can not be instantiated
    private ResourceHandler() {
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * sets the locale for this handler
     */
    public static void setLocale(Locale locale) {

        // A null locale is not filtered here; this check and the cache refresh both run before it
        // is stored.
        if (s_locale.equals(locale)) {
            return;
        }

        // The cache is refreshed against the new locale before s_locale is updated, so lookups
        // keep using the old bundles until the refresh finishes.
        refreshLocalizedResourcesCache(locale);

        s_locale = locale;
    }

    // ----------------------------------------------------------------------------------------------------

    private static void refreshLocalizedResourcesCache(Locale locale) {

        // The keys are copied first because the loop removes and re-puts entries, which would
        // break iteration over the live key set.
        ArrayList<ResourceKey> bundleKeys = new ArrayList<ResourceKey>(s_localizedBundles.keySet());
        for (ResourceKey key : bundleKeys) {

            final ClassLoader loader = key.getLast();
            final String resourceName = s_resources.get(key);
            final ResourceBundle registered = s_localizedBundles.get(key);

            final ResourceBundle rBundle = ResourceBundle.getBundle(resourceName, locale, loader);

            // getBundle returns a cached instance for an unchanged name, locale and loader, so a
            // different object means a different bundle now applies to the new locale.
            if (!registered.equals(rBundle)) {

                s_localizedBundles.remove(key);

                final ResourceBundle newBundle = ResourceBundle.getBundle(resourceName, locale, loader);

                s_localizedBundles.put(key, newBundle);
            }
        }

    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * returns the current locale of this handler
     */
    public static Locale getLocale() {
        return s_locale;
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * Returns the default locale using locale attributes "" (language), "" (country), "" (variant) -> reference to: resources-bundles (those
     * <u>not</u> containing XX in their name)
     */
    public static Locale getDefaultLocale() {
        return s_defaultLocale;
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * registers a resource-bundle to this handler. Note that a resource-bundle must be registered only once. It is possible to register a
     * resource-bundle also from another classloader if its usually not visible in the current context but available by this method.
     * <p>
     * Note that if no entry for the current locale in this resource-bundle was found, the default locale will be used. This allows resources
     * which do not need to be localized to be accessed in combination with setLocale(...); (The result is un-localized.)
     * 
     * @param bundleName
     *            the name to register the resource-bundle with; an error is logged if for that key (= bundleName + classloader) already a
     *            resource-bundle was registered
     * @param resourceName
     *            use the same name like to get an instance of ResoureBundle with its class-member: getBundle(resourceName)
     * @param loader
     *            an appropriate class-loader to get this resource-bundle from
     */
    public static void registerResourceBundle(String bundleName, String resourceName, ClassLoader loader) {

        // The key is the pair of bundle name and class loader, so the same name registered through
        // two loaders gives two independent entries.
        ResourceKey key = new ResourceKey(bundleName, loader);

        // A duplicate is only reported. If log() cannot reach the error log it throws an Error and
        // the registration stops here; otherwise the new bundles overwrite the old ones.
        if (s_nonlocalizedBundles.containsKey(key)) {
            log("Error: a resource bundle with the bundleName \"" + bundleName + "\" has already been registered!");
        }

        // default non-localized bundle
        ResourceBundle b = ResourceBundle.getBundle(resourceName, s_defaultLocale, loader);
        // The non-localized bundle is always loaded for the empty locale, independent of the
        // current handler locale.
        s_nonlocalizedBundles.put(key, b);

        s_resources.put(key, resourceName);

        // The localized bundle follows s_locale at registration time; later changes go through
        // setLocale.
        try {
            ResourceBundle lb = ResourceBundle.getBundle(resourceName, s_locale, loader);
            s_localizedBundles.put(key, lb);
        } catch (MissingResourceException e) {
            s_localizedBundles.put(key, s_nonlocalizedBundles.get(key));
        }
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * clears any previous set resource-bundles (for a specific combination of bundle-key and loader!)
     * 
     * @param bundleName
     *            the name used to register the resource bundle
     * @param loader
     *            the loader that was used to register
     */
    public static void unregisterResourceBundle(String bundleName, ClassLoader loader) {

        // All three maps share the same key, so removing from each keeps them consistent. An
        // unknown key is a no-op.
        ResourceKey key = new ResourceKey(bundleName, loader);

        s_localizedBundles.remove(key);
        s_nonlocalizedBundles.remove(key);
        s_resources.remove(key);
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * returns the ResourceBundle that was registered before for this bundle-name
     * 
     * @param bundleName
     *            The key a bundle was registered with.
     * @param loader
     *            The classloader it was registered with.
     * @return The resource-bundle.
     */
    public static ResourceBundle getLocalizedResourceBundle(String bundleName, ClassLoader loader) {
        ResourceKey key = new ResourceKey(bundleName, loader);
        return s_localizedBundles.get(key);
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * returns the un-localized ResourceBundle for this bundle-key
     * 
     * @param bundleName
     *            The key a bundle was registered with.
     * @param loader
     *            The classloader it was registered with.
     * @return The resource-bundle.
     */
    public static ResourceBundle getNonLocalizedResourceBundle(String bundleName, ClassLoader loader) {
        ResourceKey key = new ResourceKey(bundleName, loader);
        return s_nonlocalizedBundles.get(key);
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * Get a translation string and format it
     * 
     * @param key
     *            the key of the resource to get an un-localized string for
     * @param args
     *            the format-args, may be null
     * @param bundleName
     *            The resource bundle key the resource was registered with
     * @param loader
     *            the classloader the resource bundle was registered with
     * @return the formated String
     */
    public static String getNonLocalizedString(String key, String[] args, String bundleName, ClassLoader loader) {

        if (key == null) {
            throw new IllegalArgumentException("Missing parameter key");
        }

        if (bundleName == null) {
            throw new IllegalArgumentException("Missing parameter bundleName");
        }

        ResourceBundle bundle = getNonLocalizedResourceBundle(bundleName, loader);

        if (bundle == null) {
            throw new IllegalArgumentException("unknown resource-bundle: " + bundleName);
        }

        // For an unknown key getString throws MissingResourceException, which reaches the caller
        // unwrapped, unlike in getLocalizedString.
        String target = bundle.getString(key);

        if (target == null) {
            throw new IllegalArgumentException("Unknown key " + key + " for resource-bundle " + bundleName);
        }

        // Without args the raw text is returned unformatted, so MessageFormat quoting is not
        // applied. For example, "It''s {0}" stays as written, while with args {"x"} it becomes
        // "It's x".
        if (args == null || args.length == 0) {
            return target;
        }

        // format the message using the locale of the bundle
        MessageFormat mf = new MessageFormat(target, bundle.getLocale());
        return mf.format(args);
    }

    // ----------------------------------------------------------------------------------------------------

    /**
     * Get a translation string and format it
     * 
     * @param key
     *            the key of the resource to get a localized string for
     * @param args
     *            the format-args. see: java.text.MessageFormat.MessageFormat(String pattern)
     * @param bundleName
     *            The resource bundle key the resource was registered with
     * @param loader
     *            the classloader the ResouceBundle for this resource was loaded by
     * @return the formated String
     */
    public static String getLocalizedString(String key, String[] args, String bundleName, ClassLoader loader) {
        if (key == null) {
            throw new IllegalArgumentException("Missing parameter key");
        }

        if (bundleName == null) {
            throw new IllegalArgumentException("Missing parameter bundleName");
        }

        ResourceBundle bundle = getLocalizedResourceBundle(bundleName, loader);
        if (bundle == null) {
            throw new IllegalArgumentException("unknown resource-bundle: " + bundleName);
        }

        String target = null;

        try {

            // An unknown key surfaces as MissingResourceException and is wrapped below, so callers
            // of this method see only IllegalArgumentException.
            if ((target = bundle.getString(key)) == null) {

                throw new IllegalArgumentException("Unknown key " + key + " for resource-bundle \"" + bundleName + "\"");
            }
        } catch (MissingResourceException mre) {
            throw new IllegalArgumentException("Unknown key " + key + " for resource-bundle \"" + bundleName + "\"", mre);
        }

        if (args == null || args.length == 0) {
            return target;
        }

        // format the message using the locale of the bundle
        MessageFormat mf = new MessageFormat(target, bundle.getLocale());
        return mf.format(args);
    }

    // ----------------------------------------------------------------------------------------------------

    private static void log(String errorMessage) {

        Class<?> clazz = null;
        Error error = new Error(errorMessage);

        try {

            // The error log is reached by reflection, so this class has no compile-time dependency
            // on it.
            clazz = Class.forName("lorlara.tresos.lib2.errorlog.ErrorLog");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object errorLogInstance = field.get(null);

            Method method = clazz.getMethod("log", Throwable.class);
            method.invoke(errorLogInstance, error);

        } catch (Exception ex) {
            throw error;
        }

        return;
    }

    /**
     * Describes elements a key must provide as key to the {@link ResourceHandler}'s maps.
     */
    private static class ResourceKey extends Pair<String, ClassLoader> {

        /**
         * @param bundleName
         *            the name the bundle is registered with
         * @param loader
         *            the classloader the bundle is registered with
         */
        public ResourceKey(String bundleName, ClassLoader loader) {
            super(bundleName, loader);
        }

        /**
         * Null components are allowed, and the hash matches equals. Two keys with equal name and
         * the same loader (or both null) always hash alike.
         */
        @Override
        public int hashCode() {
            if (getFirst() == null && getLast() == null) {
                return 0;
            }

            if (getFirst() == null) {
                return getLast().hashCode();
            }
            if (getLast() == null) {
                return getFirst().hashCode();
            }

            return getFirst().hashCode() ^ getLast().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ResourceKey)) {
                return false;
            }

            ResourceKey key = (ResourceKey) obj;

            // Each component compares equal if both are the same reference, including both null,
            // or if equals holds.
            return (getFirst() == key.getFirst() || (getFirst() != null && getFirst().equals(key.getFirst())))
                    && (getLast() == key.getLast() || (getLast() != null && getLast().equals(key.getLast())));

        }

    }

}
