package lorlara.tresos.lib2.errorlog;

/**
 * The error log that ResourceHandler reports to; it writes to standard error.
 */
public class ErrorLog {

    public static final ErrorLog INSTANCE = new ErrorLog();

    public void log(Throwable throwable) {
        throwable.printStackTrace();
    }
}
