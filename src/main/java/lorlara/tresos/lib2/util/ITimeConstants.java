/*
 * Collects date and time pattern strings and per-thread SimpleDateFormat instances built from
 * them. SimpleDateFormat keeps mutable state and is not safe to share between threads. Each
 * ThreadLocal therefore creates a separate formatter for each thread through initialValue on that
 * thread's first get(). Later get() calls from the same thread return that same formatter. Callers
 * should use what get() returns only on the calling thread.
 */
package lorlara.tresos.lib2.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface ITimeConstants
{
    public static final String TIMESTAMP_STRING_YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String TIMESTAMP_STRING_YYMMDD_HHMMSS = "yy-MM-dd,HH:mm:ss";
    /**
     * The quoted T is a literal letter between date and time, and z appends the time-zone name.
     */
    public static final String TIMESTAMP_STRING_YYYYMMDDHHMMSS = "yyyy-MM-dd'T'HH:mm:ss z";

    
    public static final String TIME_STRING_HHMMSS = "HH:mm:ss";
    
    public static final String DATE_STRING_YYYYMMDD = "yyyy-MM-dd";
    public static final String DATE_STRING_DDMMYYYY = "dd.MM.yyyy";
    public static final String DATE_STRING_US_DDMMMYYYY = "ddMMMyyyy";
    public static final String DATE_STRING_US_DDMMYYYY = "dd/MM/yyyy";

    /**
     * Formatters built without an explicit locale use the JVM default locale in effect when a
     * thread first calls get().
     */
    public static final ThreadLocal<SimpleDateFormat> TIMESTAMP_YYMMDD_HHMMSS = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIMESTAMP_STRING_YYMMDD_HHMMSS);
        }
    };

    public static final ThreadLocal<SimpleDateFormat> TIMESTAMP_YYYYMMDD_HHMMSS = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIMESTAMP_STRING_YYYYMMDD_HHMMSS);
        }
    };
    
    public static final ThreadLocal<SimpleDateFormat> TIMESTAMP_YYYYMMDDHHMMSS = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIMESTAMP_STRING_YYYYMMDDHHMMSS);
        }
    };
    
   public static final ThreadLocal<SimpleDateFormat> TIME_HHMMSS = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_STRING_HHMMSS);
        }
    };
    
    public static final ThreadLocal<SimpleDateFormat> DATE_YYYYMMDD = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_STRING_YYYYMMDD);
        }
    };

    public static final ThreadLocal<SimpleDateFormat> DATE_DDMMYYYY_NON_LENIENT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_STRING_DDMMYYYY);
            // Non-lenient parsing rejects out-of-range fields, such as day 31 in month 02, instead
            // of rolling them into the following month.
            simpleDateFormat.setLenient(false);
            return simpleDateFormat;
        }
    };
    
    public static final ThreadLocal<SimpleDateFormat> DATE_DDMMMYYYY_US = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
			// The US locale makes MMM read and write English month abbreviations whatever the
			// default locale is.
			return new SimpleDateFormat(DATE_STRING_US_DDMMMYYYY, Locale.US);
        }
    };    
    public static final ThreadLocal<SimpleDateFormat> DATE_DDMMYYYY_US = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_STRING_US_DDMMYYYY, Locale.US);
        }
    };    
}
