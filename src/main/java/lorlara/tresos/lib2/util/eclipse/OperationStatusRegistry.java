package lorlara.tresos.lib2.util.eclipse;

import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.TwinMap;

/**
 * Records the severity of each code of the generated OperationStatus classes.
 */
public class OperationStatusRegistry {

    private static final TwinMap<Class<?>, String, Integer> s_severities = new TwinMap<Class<?>, String, Integer>();

    /**
     * @return the code, so generated classes can use it as their CODE_ constant
     */
    public static synchronized String register(Class<? extends OperationStatus> cls, String id, String code, int severity) {
        s_severities.put(cls, code, Integer.valueOf(severity));
        return code;
    }

    /**
     * @return the severity registered for the code of the class
     */
    public static synchronized int getSeverity(Class<? extends OperationStatus> cls, String code) {
        Integer severity = s_severities.get(cls, code);
        if (severity == null) {
            throw new IllegalArgumentException("unknown code " + code + " for " + cls.getName());
        }
        return severity.intValue();
    }
}
