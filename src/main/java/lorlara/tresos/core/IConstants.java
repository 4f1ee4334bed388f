package lorlara.tresos.core;

/**
 * @component core
 * 
 * global constants interface
 * 
 */
public interface IConstants {

    /**
     * base name of property files for error and warning resolution texts
     */
    public static final String PROPERTY_FILE_STATUS = "lorlara.tresos.lib2.generated.resources.OperationStatus"; //$NON-NLS-1$

}
