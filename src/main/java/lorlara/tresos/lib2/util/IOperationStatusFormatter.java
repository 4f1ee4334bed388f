package lorlara.tresos.lib2.util;

/**
 * Turns status parameters into text. Formatters are registered with
 * OperationStatus.registerOperationStatusFormatter.
 */
public interface IOperationStatusFormatter {

    /**
     * @param obj
     *            a status parameter, may be null
     * @return true if this formatter can format the parameter
     */
    public boolean canFormatParameter(Object obj);

    /**
     * @return the text of the parameter for a message
     */
    public String formatParameter(Object obj, boolean localized, boolean brief);

    /**
     * @return the text of the parameter for an enriched (HTML) message
     */
    public String enrichFormatParameter(Object obj, boolean localized, boolean brief);
}
