package lorlara.tresos.lib2.util;

import java.util.Date;

/**
 * Creates statuses of one generated OperationStatus class from their codes.
 */
public interface IOperationStatusFactory<T extends OperationStatus> {

    public T newStatus(String code, Object[] params);

    public T newStatus(String code, Object[] params, Date timestamp);

    public Class<T> getOperationStatusClass();
}
