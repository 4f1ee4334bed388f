package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.util.converters.BooleanValues;

import java.io.Closeable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * System property access. Centralizes System#getProperty() calls.
 *
 */
public class SystemProperties {

    /**
     * ConcurrentHashMap cannot store null, so this marker records that a cached property was
     * unset.
     */
    private static final String NULL_VALUE = "$NULL%";

    /** local cache for selected properties */
    private static Map<String, String> cache = new ConcurrentHashMap<>();

    public static final String PREFIX_PROP_MSG = "msg";

    public static final String PROP_VALIDATE = "Validate";

    public static final String PROP_READ_SYNC_ANNOTATION = "readSyncAnnotation";
    public static final String PROP_WRITE_SYNC_ANNOTATION = "writeSyncAnnotation";
    public static final String PROP_WRITE_ENABLE_ANNOTATION = "writeEnableAnnotation";

    private static final Set<String> CACHED_PROPS = new HashSet<>(Arrays.asList(new String[] { PROP_VALIDATE, PROP_READ_SYNC_ANNOTATION,
            PROP_WRITE_SYNC_ANNOTATION, PROP_WRITE_ENABLE_ANNOTATION, }));

    /**
     * Shorthand for {@link #getBoolean(String, boolean)} with def value false
     *
     * @param property
     *            The property to get the value for
     * @return the boolean value of the property, false if not set
     */
    public static boolean getBoolean(String property) {
        return getBoolean(property, false);
    }

    /**
     * Reads the property and converts it to a boolean
     * 
     * @param property
     *            The property to get the value for
     * @param def
     *            the default value to return
     * @return the boolean value of the property, def if it can not be determined
     */
    public static boolean getBoolean(String property, boolean def) {
        String prop = getProperty(property);
        // The lookup goes through getProperty, so for cached names the boolean reflects the cached
        // value.
        return BooleanValues.toBoolean(prop, false, def);
    }

    /**
     * Sets the property for the given property and returns a closable that restores the old property setting
     * 
     * @param property
     *            The property to set a value for
     * @param value
     *            The value to set
     * @return a closeable restoring the previous state
     */
    public static java.io.Closeable setBoolean(String property, boolean value) {
        String stringValue = BooleanValues.fromBoolean(value, false);
        return setString(property, stringValue);
    }

    /**
     * Shorthand for {@link #getString(String, String)} with def value null
     *
     * @param property
     *            The property to get the value for
     * @return the property value or null
     */
    public static String getString(String property) {
        return getString(property, null);
    }

    /**
     * Shorthand for {@link System#getProperty(String, String)}
     *
     * @param property
     *            The property to get the value for
     * @param def
     *            the default value to return
     * @return the property value or def if not set
     */
    public static String getString(String property, String def) {
        return getProperty(property, def);
    }

    private static String getProperty(String property) {
        return getProperty(property, null);
    }

    /**
     * Reads and caches selected system properties, other ones will be read unchecked.
     * <p>
     * A property is cached if it is found in the {@link #CACHED_PROPS} set or if it starts with the prefix {@link #PREFIX_PROP_MSG}.
     * </p>
     *
     * @param property
     *            The property to get the value for
     * @param def
     *            the default value to return
     * @return the property value or def if not set
     */
    private static String getProperty(String property, String def) {
        if (property == null) {
            return def;
        }

        if (!shallUseCache(property)) {
            return System.getProperty(property, def);
        }

        // Only the properties listed in CACHED_PROPS and names starting with "msg" are cached.
        // Changes made through System.setProperty directly are not seen for those names until the
        // cache entry is removed via this class.
        String cachedValue = cache.get(property);
        if (cachedValue == null) {
            cachedValue = System.getProperty(property);
            if (cachedValue == null) {
                cachedValue = NULL_VALUE;
            }
            cache.put(property, cachedValue);
        }
        // def is returned only for an unset property; a set value, even an empty one, is returned
        // as is.
        return NULL_VALUE.equals(cachedValue) ? def : cachedValue;
    }

    private static boolean shallUseCache(String property) {
        if (CACHED_PROPS.contains(property)) {
            return true;
        }
        return property.startsWith(PREFIX_PROP_MSG);
    }

    /**
     * Shorthand for {@link #setString(String, String)} with return previous value
     *
     * @param property
     *            The property to set a value for
     * @param value
     *            The value to set
     * @return the previous value if present
     */
    public static String setProperty(String property, String value) {
        // Any previous value is read before the change, so a cached name still reports its earlier
        // value.
        String previous = getProperty(property);
        setString(property, value);
        return previous;
    }

    /**
     * Shorthand for {@link System#setProperty(String, String)}
     * <p>
     * Calls {@link #clearProperty(String)} if value is null
     * </p>
     *
     * @param property
     *            The property to set a value for
     * @param value
     *            The value to set, a possible previous value will be overwritten in either case
     * @return a closeable restoring the previous state
     */
    public static java.io.Closeable setString(String property, String value) {
        // The previous state is captured before the change so the returned Closeable can restore
        // it. A previously set value is set again; an unset one is cleared.
        boolean isSet = isSet(property);
        String valueBefore = getString(property, null);
        if (value == null) {
            clearProperty(property);
        }
        else {
            // The cache entry is removed after the new value is set, so the next read of a cached
            // name reloads the new value from the system properties.
            System.setProperty(property, value);
            cache.remove(property);
        }
        return () -> {
            if (isSet) {
                setString(property, valueBefore);
            }
            else {
                clearProperty(property);
            }
        };
    }

    /**
     * shorthand call for any property passed as argument
     *
     * @param property
     *            the property to clear
     */
    public static String clearProperty(String property) {
        // The cache entry is removed after clearing, so a later read does not return the value
        // that was just cleared.
        String previous = System.clearProperty(property);
        cache.remove(property);
        return previous;
    }

    /**
     * Shorthand for {@link System#getProperties()}{@link Properties#keySet()}
     *
     * @return the keys of all system properties
     */
    public static Set<Object> getKeySet() {
        return System.getProperties().keySet();
    }

    /**
     * Shorthand for checking if {@link #getString(String)} != null
     *
     * @param property
     *            The property to check
     * @return true if the property is set
     */
    public static boolean isSet(String property) {
        return getProperty(property) != null;
    }

}
