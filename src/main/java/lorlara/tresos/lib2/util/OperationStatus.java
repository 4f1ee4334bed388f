/*
 * Builds a tree of status entries, each with a string code, a severity bit, format parameters and
 * a creation time. Callers can attach, move or remove children, and each node keeps an OR of
 * severities propagated up from its descendants. addStatus is the one method that links nodes: it
 * pushes the child's accumulated bits up through every ancestor, copies nodes that already have a
 * parent or would form a loop, and sets the parent link. Queries such as getEntries, isOk and
 * getMaxSeverity read that accumulated value or walk the children. Message methods turn the code
 * into a "Status."-prefixed resource key and fill it with parameters from the shared formatter
 * registry, while code "0" marks a neutral node that message and stack builders skip.
 */
package lorlara.tresos.lib2.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class OperationStatus implements Cloneable
{
	public static final String BUNDLE_NAME_STATUS = "status";

    public static final String TIMESTAMP_YYMMDD_HHMMSS = "yy-MM-dd,HH:mm:ss";
    
    public static final String PROP_INFO = "info";

    public static final String PROP_WARNING = "warning";

    public static final String PROP_MSG = "msg";
    
    public static final String PROP_FORMAT= "format";

    /**
     * Severities are single bits, so several can be ORed into accumulatedSeverity; for example 3
     * means INFO plus WARNING, and ERROR uses 4 so that it stays distinct from that combination.
     */
    public static final int SEVERITY_OK = 0;

    public static final int SEVERITY_INFO = 1;

    public static final int SEVERITY_WARNING = 2;

    public static final int SEVERITY_ERROR = 4;

    /**
     * Shared by every instance and consulted in registration order by getFormatedParameters; the
     * copy-on-write list lets that loop run while other threads register or unregister formatters.
     */
    private static final List<IOperationStatusFormatter> parameterFormatters = new CopyOnWriteArrayList<IOperationStatusFormatter>();
    
    public static void registerOperationStatusFormatter(IOperationStatusFormatter formatter)
    {
        // Duplicates, judged by the formatter's equals, are ignored, so registering the same
        // formatter again has no effect.
        if (parameterFormatters.contains(formatter))
        {
            return;
        }
        parameterFormatters.add(formatter);
    }

    public static void unregisterOperationStatusFormatter(IOperationStatusFormatter formatter)
    {
        parameterFormatters.remove(formatter);
    }
    
    /**
     * Filled at construction only when severity is exactly SEVERITY_ERROR, or later through
     * setStackTrace; otherwise it stays null.
     */
    private StackTraceElement[] stackTrace = null;

    private final int severity;

    /**
     * OR of this node's own severity and the bits that addStatus propagates from descendants;
     * moveSubStati resets it and removeChildStatus recomputes it.
     */
    private volatile int accumulatedSeverity;

    private final String code;

    /**
     * Never null after construction, because the constructor turns a null argument into an empty
     * array.
     */
    protected final Object[] parameters;

    /**
     * Milliseconds since the epoch, as returned by Date.getTime or System.currentTimeMillis.
     */
    private final long timestamp;

    private final boolean userStatus;

    /**
     * Set by addStatus when this node is attached; cleared by moveSubStati, removeChildStatus and
     * clone.
     */
    private OperationStatus parent;

    /**
     * Created lazily on the first addStatus, so null means no child was ever attached. It is a
     * synchronized list, and every iteration over it in this class holds its lock.
     */
    private volatile List<OperationStatus> childrenSynchronized = null;

    @Deprecated
    protected OperationStatus(int code, int severity, Object[] parameters, boolean userStatus)
    {
        
        // The numeric code becomes its decimal string, so 42 maps to code "42" and to resource key
        // "Status.42".
        this(Integer.toString(code), severity, parameters, userStatus);
    }
    
    @Deprecated
    public OperationStatus(int code, int severity, Object[] parameters, boolean userStatus, Date timestamp)
    {
        this(Integer.toString(code), severity, parameters, userStatus, timestamp);
    }

    protected OperationStatus(String code, int severity, Object[] parameters, boolean userStatus)
    {
        this(code, severity, parameters, userStatus, null);
    }

    public OperationStatus(String code, int severity, Object[] parameters, boolean userStatus, Date timestamp)
    {
        this.code = code;
        this.severity = severity;
        this.accumulatedSeverity = severity;
        this.parameters = parameters != null ? parameters: new Object[0];
        this.userStatus = userStatus;
        // A null timestamp stamps the current time.
        this.timestamp = timestamp != null ? timestamp.getTime() : System.currentTimeMillis();
        
        // Only the exact value SEVERITY_ERROR records a call stack here; a combined value such as
        // 6 does not.
        if (this.severity == SEVERITY_ERROR)
        {
            this.stackTrace = CallStack.getStackTraceByThrowable(2);
        }
    }
    
    public static OperationStatus getOkStatus()
    {
        // Code "0" makes this a neutral container: message methods return empty text for it, and
        // stack builders leave it out.
        return new OperationStatus("0", SEVERITY_OK, new Object[0], false);
    }
    
    /**
     * Returns the instance actually attached, which is a copy when newStatus already had a parent
     * or is an ancestor of this node, so callers that keep working on the child should use the
     * returned value.
     */
    public OperationStatus addStatus(OperationStatus newStatus)
    {
        OperationStatus ret;
        
        if (newStatus == this || newStatus == null)
        {
            ret = this;
        }
        else
        {
            // a status that already has a parent is attached as a copy
            OperationStatus statusToAdd = newStatus;
            if (newStatus.getParent() != null)
            {
                statusToAdd = newStatus.clone();
            }
            
            OperationStatus ancestor = this;
            while (ancestor != null)
            {
                // Bits flow up only when the child's code is enabled by its msg property, or when
                // its accumulated value is exactly SEVERITY_ERROR; for example, a child with
                // accumulated 3 and an enabled code turns an OK ancestor's 0 into 3.
                if (getCodeSystemProperty(newStatus.getCode()) 
                        || (newStatus.accumulatedSeverity == SEVERITY_ERROR))
                {
                    ancestor.accumulatedSeverity |= newStatus.accumulatedSeverity;
                }
                
                // Attaching one of this node's own ancestors would close a loop, so a copy of it
                // is attached instead.
                if (ancestor == statusToAdd)
                {
                    statusToAdd = statusToAdd.clone();
                }
                
                ancestor = ancestor.getParent();
            }
            
            // Double-checked creation on the volatile field, so two threads adding a first child
            // at the same time end up sharing one list.
            if (childrenSynchronized == null)
            {
                synchronized (this)
                {
                    if (childrenSynchronized == null)
                    {
                        childrenSynchronized = Collections.synchronizedList(new ArrayList<OperationStatus>());
                    }
                }
            }
            childrenSynchronized.add(statusToAdd);
            statusToAdd.parent = this;

            ret = statusToAdd;
        }
        return ret;
    }

    public OperationStatus addStatus(OperationStatus newStatus, Throwable exception)
    {
        if (newStatus != null && exception != null)
        {
            // The exception's trace replaces any trace captured at construction, and does so
            // before attaching, so a copy made by addStatus shares the new trace.
            newStatus.setStackTrace(exception.getStackTrace());
		}
        return addStatus(newStatus);
	}

    /**
     * Children of other keep other as their parent, so addStatus attaches copies of them; other
     * itself is left unchanged and is returned.
     */
    public OperationStatus addSubStati(OperationStatus other)
    {
        if (other == null || other.childrenSynchronized == null)
        {
            return other;
        }
        
        // Iterating a synchronized list requires holding its lock for the whole loop.
        synchronized (other.childrenSynchronized)
        {
            for (OperationStatus child : other.childrenSynchronized)
            {
                addStatus(child);
            }
        }
        
        return other;
    }

    /**
     * Unlike addSubStati, this moves the original children: clearing each parent link stops
     * addStatus from copying the child.
     */
    public void moveSubStati(OperationStatus other)
    {
        if (other.childrenSynchronized == null)
        {
            return;
        }

        synchronized (other.childrenSynchronized)
        {
            for (OperationStatus child : other.childrenSynchronized)
            {
                child.parent = null;
                addStatus(child);
            }
            other.childrenSynchronized.clear();
        }

        // With its children gone, other's accumulated bits fall back to its own severity.
        other.accumulatedSeverity = other.severity;
    }

    public void removeChildStatus(OperationStatus childStatus)
    {
        if (childrenSynchronized == null)
        {
            return;
        }
        
        // List removal calls equals(Object), which this class does not override, so only the
        // identical instance is removed.
        if (!childrenSynchronized.remove(childStatus))
        {
            return;
        }
        
        childStatus.parent = null;
        // The value is recomputed only when the removed child's code is enabled. It starts from
        // this node's own severity and ORs in each remaining child's getMaxSeverity, so a
        // remaining child with accumulated 3 contributes only 2.
        if (getCodeSystemProperty(childStatus.getCode()))
        {
            this.accumulatedSeverity = this.severity;
            synchronized (childrenSynchronized)
            {
                for (OperationStatus subStatus : childrenSynchronized)
                {
                    this.accumulatedSeverity |= subStatus.getMaxSeverity();
                }
            }
        }
    }

    /**
     * This and the next two checks test only this node's own severity, not its descendants.
     */
    public boolean isError()
    {
        return (severity & SEVERITY_ERROR) > 0;
    }

    public boolean isWarning()
    {
        return (severity & SEVERITY_WARNING) > 0;
    }

    public boolean isInfo()
    {
        return (severity & SEVERITY_INFO) > 0;
    }

    public boolean isUserStatus()
    {
        return userStatus;
    }

    public OperationStatus getParent()
    {
        return parent;
    }

    /**
     * Returns a snapshot copied under the list lock, which cannot be modified; children added
     * later do not appear in it.
     */
    public List<OperationStatus> getChilds()
    {
        List<OperationStatus> ret;
        if (childrenSynchronized != null)
        {
            synchronized (childrenSynchronized)
            {
                ret = Collections.unmodifiableList(new ArrayList<OperationStatus>(childrenSynchronized));
            }
        }
        else
        {
            ret = Collections.emptyList();
        }
        return ret;
    }

    public StackTraceElement[] getStackTrace()
    {
        return this.stackTrace;
    }

    public void setStackTrace(StackTraceElement[] stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    public Object[] getParameters()
    {
        return parameters;
    }

    /**
     * Starts at this node and climbs to the root, so the nearest status comes first; nodes with
     * code "0" are left out.
     */
    public List<OperationStatus> getEntryStack()
    {
        List<OperationStatus> stats = new ArrayList<OperationStatus>();

        for (OperationStatus work = this; work != null; work = work.getParent())
        {
            if (!work.getCode().equals("0"))
            {
                stats.add(work);
            }
        }

        return stats;
    }

    public int getSeverity()
    {
        return severity;
    }

    public int getSeverity(boolean recursive)
    {
        if (recursive)
        {
            return getMaxSeverity();
        }
        return getSeverity();
    }

    /**
     * Reduces the accumulated bit set to its highest severity: 6 gives SEVERITY_ERROR, 3 gives
     * SEVERITY_WARNING and 0 gives SEVERITY_OK.
     */
    public int getMaxSeverity()
    {
        if ((accumulatedSeverity & SEVERITY_ERROR) != 0)
        {
            return SEVERITY_ERROR;
        }
        
        if ((accumulatedSeverity & SEVERITY_WARNING) != 0)
        {
            return SEVERITY_WARNING;
        }
        
        if ((accumulatedSeverity & SEVERITY_INFO) != 0)
        {
            return SEVERITY_INFO;
        }
        
        return SEVERITY_OK;
    }

    /**
     * Matches only single severities; a combined value such as 3 yields "UNDEFINED".
     */
    public String getSeverityText()
    {
        switch (severity)
        {
        case SEVERITY_OK:
            return "OK";
        case SEVERITY_INFO:
            return "INFO";
        case SEVERITY_WARNING:
            return "WARNING";
        case SEVERITY_ERROR:
            return "ERROR";
        default:
            return "UNDEFINED";
        }
    }

    public String getCode()
    {
        return code;
    }

    /**
     * With formatStatus, the code is wrapped through the "Status.Prefix" resource entry with the
     * code as its parameter; code "0" skips the bundle lookup.
     */
    public String getCodeText(boolean formatStatus)
    {
        if (getCode().equals("0"))
        {
            return formatStatus ? "(0) " : "0";
        }
        
        if (formatStatus)
        {
            return ResourceHandler.getNonLocalizedString
                ("Status.Prefix",
                 new String[] {code},
                 getResourceBundleName(),
                 getClass().getClassLoader());
        }
        
        return code;
    }

    public String getCodeText()
    {
        return getCodeText(true);
    }

    public Date getTimestamp()
    {
        return new Date(timestamp);
    }

    /**
     * Uses the calling thread's own formatter, because SimpleDateFormat instances are not safe to
     * share between threads.
     */
    public String getTimestampText()
    {
        return ITimeConstants.TIMESTAMP_YYMMDD_HHMMSS.get().format(new Date(this.timestamp));
    }

    public String getTimestampText(String format)
    {
        // Creates a new formatter on every call; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        DateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(this.timestamp));
    }

	/**
	 * Looks up key "Status." plus the code, for example "Status.42", in the bundle named by
	 * getResourceBundleName. Any exception replaces the whole text, code prefix included, with the
	 * exception's message.
	 */
	public String getMessage(String[] statusParameters, boolean includeCode)
    {
        if (getCode().equals("0"))
        {
            return "";
        }

        String message = "";
        try
        {
            if (includeCode)
            {
                message += getCodeText();
            }
            
            message += ResourceHandler.getNonLocalizedString
                ("Status." + code, statusParameters,
                 getResourceBundleName(), getClass().getClassLoader());
        }
        catch (Exception e)
        {
            message = e.getMessage();
        }

        return message;
    }

    public String getMessage(String[] statusParameters)
    {
        return getMessage(statusParameters, true);
    }

    public String getMessage(boolean localized)
    {
        return getMessage(localized, true);
    }

    /**
     * Mirrors getMessage but uses the localized lookup, and on failure uses the exception's
     * localized message.
     */
    public String getLocalizedMessage(String[] statusParameters, boolean includeCode)
    {
        if (getCode().equals("0"))
        {
            return "";
        }

        String message = "";
        try
        {
            if (includeCode)
            {
                message += getCodeText();
            }

            message += ResourceHandler.getLocalizedString("Status." + code,
                                                          statusParameters,
                                                          getResourceBundleName(),
                                                          getClass().getClassLoader());
        }
        catch (Exception e)
        {
            message = e.getLocalizedMessage();
        }

        return message;
    }

    public String getLocalizedMessage(String[] statusParameters)
    {
        return getLocalizedMessage(statusParameters, true);
    }

    /**
     * Parameters pass through the registered formatters in their non-brief, non-enriched form
     * before the lookup.
     */
    public String getMessage(boolean localized, boolean includeCode)
    {
        if (getCode().equals("0"))
        {
            return "";
        }
        String[] params = getFormatedParameters(localized, false, parameters,
                false);
        if (localized)
        {
            return getLocalizedMessage(params, includeCode);
        }
        return getMessage(params, includeCode);
    }
    
    /**
     * Parameters use the formatters' enriched form, and the finished text goes through
     * StringUtils.replaceNewlines with "<br>".
     */
    public String getEnrichedMessage(boolean localized, boolean includeCode)
    {
        if (getCode().equals("0"))
        {
            return "";
        }
        String[] params = getFormatedParameters(localized, false, parameters,
                true);
        String ret;
        if (localized)
        {
            ret = getLocalizedMessage(params, includeCode);
        }
        else
        {
            ret = getMessage(params, includeCode);
        }
        ret = StringUtils.replaceNewlines(ret, "<br>");
        return ret;
    }

    
    /**
     * Overriding this redirects every message lookup and code-prefix lookup of the class to
     * another bundle.
     */
    public String getResourceBundleName()
    {
        return BUNDLE_NAME_STATUS;
    }
    /**
     * Severity values 0 to 3 lack the error bit, so this stays true until an error bit reaches
     * this node's accumulated value.
     */
    public boolean isOk()
    {
        return accumulatedSeverity < SEVERITY_ERROR;
    }

    /**
     * With recursive, bits from descendants count: accumulated 3 is ok under mask 4 but not under
     * mask 2.
     */
    public boolean isOk(int severityMask, boolean recursive)
    {
        if (recursive)
        {
            return (accumulatedSeverity & severityMask) == 0;
        }

        return (this.severity & severityMask) == 0;
    }

    /**
     * True only when the accumulated severity is 0.
     */
    public boolean isAbsolutelyOk()
    {
        return this.accumulatedSeverity < SEVERITY_INFO;
    }

    public List<OperationStatus> getErrors()
    {
        return getEntries(SEVERITY_ERROR);
    }

    public List<OperationStatus> getWarnings()
    {
        return getEntries(SEVERITY_WARNING);
    }

    public List<OperationStatus> getInfos()
    {
        return getEntries(SEVERITY_INFO);
    }

    public List<OperationStatus> getOks()
    {
        return getEntries(SEVERITY_OK);
    }

    public List<OperationStatus> getAllButOks()
    {
        return getEntries
            (OperationStatus.SEVERITY_ERROR|
             OperationStatus.SEVERITY_WARNING|
             OperationStatus.SEVERITY_INFO);
    }
 
    public List<OperationStatus> getEntries(int severityMask)
    {
        return getEntries(severityMask, null, null);
    }

    /**
     * Walks depth-first, visiting this node before its children. alreadyParsed is a HashSet of
     * instances; since this class does not override equals or hashCode, the set matches by
     * identity, so no instance is visited twice.
     */
    protected List<OperationStatus> getEntries(int severityMask,
                                               List<OperationStatus> collected,
                                               Set<OperationStatus> alreadyParsed)
    {
        if (collected == null)
        {
            collected = new ArrayList<OperationStatus>(
                childrenSynchronized != null ? childrenSynchronized.size() : 0);
        }

        if (alreadyParsed == null)
        {
            alreadyParsed = new HashSet<OperationStatus>();
        }
        
        alreadyParsed.add(this);

        // A node qualifies when its code is enabled or its severity is exactly SEVERITY_ERROR; its
        // children are visited either way.
        if (getCodeSystemProperty(getCode()) || severity == SEVERITY_ERROR)
        {
            // SEVERITY_OK has no bits, so it matches only mask 0, as getOks passes. Other
            // severities need all their bits in the mask: severity 2 passes mask 7 but not mask 4.
            if (severity == SEVERITY_OK)
            {
                if (severityMask == SEVERITY_OK)
            	{
					collected.add(this);
        		}
	        }
			else
			{
				if ((severity & severityMask) == severity)
            	{
					collected.add(this);
        		}
			}
        }

        if (childrenSynchronized != null)
        {
            synchronized (childrenSynchronized)
            {
                for (OperationStatus child : childrenSynchronized)
                {
                    if (alreadyParsed.contains(child))
                    {
                        continue;
                    }
                    
                    child.getEntries(severityMask, collected, alreadyParsed);
                }
            }
        }
        return collected;
    }

    /**
     * For each parameter, every registered formatter that accepts it writes its result, so the
     * last matching formatter in registration order wins. A parameter that no formatter handled,
     * or that got a null result, falls back to toString, and a null parameter becomes an empty
     * string.
     */
    String[] getFormatedParameters(boolean localized, boolean brief, Object[] statusParameters, boolean enriched)
    {
        String[] params = new String[statusParameters.length];
        for (int pNr = 0; pNr < statusParameters.length; pNr++)
        {
            for (IOperationStatusFormatter formatter : parameterFormatters)
            {
                if (formatter.canFormatParameter(statusParameters[pNr]))
                {
                    params[pNr] = enriched 
                        ? formatter.enrichFormatParameter(statusParameters[pNr], localized, brief)
                        : formatter.formatParameter(statusParameters[pNr], localized, brief);
                }
            }

            if (params[pNr] == null)
            {
                params[pNr] = statusParameters[pNr] != null ? statusParameters[pNr].toString() : "";
            }
        }
        return params;
    }

    public String getDetailedMessage(boolean localized)
    {
        return getDetailedMessage(localized, true, false);
    }

    public String getDetailedMessage(boolean localized, boolean includeCode, boolean enrich)
    {
        // The chain runs from the outermost ancestor whose code is not "0" down to this node. This
        // node is kept even when its own code is "0", and then contributes empty text.
        List<OperationStatus> stati = new ArrayList<OperationStatus>();
        stati.add(this);
        OperationStatus statusParent = this;
        while (statusParent.getParent() != null)
        {
            statusParent = statusParent.getParent();
            if (!statusParent.getCode().equals("0"))
            {
                stati.add(0, statusParent);
            }
        }
        StringBuilder sb = null;
        for (OperationStatus status : stati)
        {
            if (sb == null)
            {
                sb = new StringBuilder();
            }
            else
            {
                sb.append(enrich ? "<br>" : "\n");
            }
            if (enrich)
            {
                sb.append(status.getEnrichedMessage(localized, includeCode));
            }
            else
            {
                sb.append(status.getMessage(localized, includeCode));
            }
        }
        if (sb == null)
        {
            return "";
        }
        return sb.toString();
    }

    public String getErrorMessage(boolean localized)
    {
        return getErrorMessage(localized, true);
    }

    public String getErrorMessage(boolean localized, boolean includeCode)
    {
        // The sum 7 selects info, warning and error entries in depth-first order, one message per
        // line.
        List<OperationStatus> stats = getEntries(SEVERITY_ERROR + SEVERITY_WARNING + SEVERITY_INFO);
        StringBuilder sb = null;
        for (OperationStatus status : stats)
        {
            if (sb == null)
            {
                sb = new StringBuilder();
            }
            else
            {
                sb.append("\n");
            }

            sb.append(status.getMessage(localized, includeCode));
        }
        if (sb == null)
        {
            return "";
        }
        return sb.toString();
    }

    /**
     * Same selection as getErrorMessage, but built from enriched messages and joined with "<br>".
     */
    public String getEnrichedErrorMessage(boolean localized, boolean includeCode)
    {
        List<OperationStatus> stats = getEntries(SEVERITY_ERROR + SEVERITY_WARNING + SEVERITY_INFO);
        StringBuilder sb = null;
        for (OperationStatus status : stats)
        {
            if (sb == null)
            {
                sb = new StringBuilder();
            }
            else
            {
                sb.append("<br>");
            }

            sb.append(status.getEnrichedMessage(localized, includeCode));
        }
        if (sb == null)
        {
            return "";
        }
        return sb.toString();
    }

    /**
     * Reads key "msg" plus the code, for example "msg42", from SystemProperties, passing true as
     * the second argument. A false result keeps that code from propagating severity through
     * addStatus and from being collected by getEntries.
     */
    public static boolean getCodeSystemProperty(String filterCode)
    {
        String prop = PROP_MSG + filterCode;
        return SystemProperties.getBoolean(prop, true);
    }

    /**
     * A static helper, not an override of Object.equals: distinct instances count as equal when
     * the structural hashCode below gives the same number.
     */
    public static boolean equals(OperationStatus status1,
                                 OperationStatus status2)
    {
        if (status1 == status2)
        {
            return true;
        }
        return hashCode(status1) == hashCode(status2);
    }

    /**
     * Sums the code's hash, the severity, each non-null parameter's hash, the child count and each
     * child's hash, recursively, wrapping on int overflow. A lone OK status with code "0" gives
     * 48, and null gives -1.
     */
    public static int hashCode(OperationStatus status)
    {
        if (status == null)
        {
            return -1;
        }
        int hashCode = status.getCode().hashCode();
        hashCode += status.getSeverity();
        if (status.getParameters() != null)
        {
            for (Object param : status.getParameters())
            {
                if (param != null)
                {
                    hashCode += param.hashCode();
                }
            }
        }
        hashCode += status.getChilds().size();
        for (OperationStatus child : status.getChilds())
        {
            hashCode += hashCode(child);
        }
        return hashCode;
    }

    @Override
    public String toString()
    {
        // Reports whether the accumulated severity is free of the error bit.
        return getClass().getSimpleName() + "(ok: " + isOk(OperationStatus.SEVERITY_ERROR, true) + ")";
    }

    @Override
    public OperationStatus clone()
    {
        // Makes a deep copy, including copies of all children.
        return clone(true);
    }

    /**
     * Fields are copied shallowly, so the parameter array and stack trace are shared with the
     * original. With withChildren, children are cloned recursively; without, the copy has none.
     */
    public OperationStatus clone(boolean withChildren)
    {
        OperationStatus clone;
        try 
        {
            clone = (OperationStatus) super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new RuntimeException("Clone not supported for " + OperationStatus.class.getSimpleName(), cnse);
        }

        // super.clone copied the parent link and the reference to the children list; clearing both
        // detaches the copy and keeps it from sharing the original's list.
        clone.parent = null;
        clone.childrenSynchronized = null;
        if (!withChildren)
        {
            // A copy without children keeps only its own severity, as moveSubStati leaves it.
            clone.accumulatedSeverity = severity;
        }
        else if (childrenSynchronized != null)
        {
            synchronized (childrenSynchronized)
            {
                for (OperationStatus child : childrenSynchronized)
                {
                    // Each child is copied first, so addStatus attaches that copy without making
                    // another, ORing its bits back into the clone when the child's code is enabled
                    // or its accumulated value is exactly SEVERITY_ERROR.
                    clone.addStatus(child.clone());
                }
            }
        }

        return clone;
    }
}
