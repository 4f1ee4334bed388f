/*
 * Turns status entries into text lines and writes them to print streams. printErrors selects
 * entries from a tree by severity mask and formats each with formatMessage. Info entries go to one
 * stream and warnings and errors to another. formatMessage can prefix the chain of enclosing
 * statuses with growing indentation, and can afterwards detach the printed entry from its tree.
 * The OPT_ constants are separate bits combined with OR into the flags argument.
 */
package lorlara.tresos.lib2.util;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedList;

public class OperationStatusPrinter
{
    public static final String COMMAND_LINE_OPTION_SUPPRESS_TIMESTAMP = "suppressTimestamps";

    
    /**
     * Each option is its own bit, so OPT_INCLUDE_CODE | OPT_INCLUDE_SEVERITY gives 0x000A;
     * messages are localized while OPT_NONLOCALIZED is clear.
     */
    public static final int OPT_NONLOCALIZED = 0x0001;
    public static final int OPT_INCLUDE_CODE = 0x0002;
    public static final int OPT_INCLUDE_TIME = 0x0004;
    public static final int OPT_INCLUDE_SEVERITY = 0x0008;
    public static final int OPT_STACK = 0x0010;
    public static final int OPT_BRIEF = 0x0020;
    public static final int OPT_REMOVE_MESSAGES = 0x0040;
    
    public static void printErrors(OperationStatus status)
    {
        printErrors(status, OperationStatus.SEVERITY_ERROR | OperationStatus.SEVERITY_WARNING
                | OperationStatus.SEVERITY_INFO, System.err, System.out);
    }

    public static void printErrors(OperationStatus status, int severityMask,
            PrintStream errStream, PrintStream outStream)
    {
        // These options request the code, time and severity together with the chain of enclosing
        // statuses, all localized.
        int opts = OPT_INCLUDE_CODE | OPT_INCLUDE_TIME | OPT_INCLUDE_SEVERITY | OPT_STACK;

        Collection<OperationStatus> allStatus =
            status.getEntries(severityMask);

        for (OperationStatus stat : allStatus)
        {
            // The switch matches exact severities, so an OK entry or a combined value prints
            // nothing, and a null stream drops its entries.
            switch (stat.getSeverity())
            {
            case OperationStatus.SEVERITY_INFO:
                if (outStream != null)
                {
                    outStream.println(formatMessage(stat, opts));
                    outStream.flush();
                }
                break;
            case OperationStatus.SEVERITY_WARNING:
            case OperationStatus.SEVERITY_ERROR:
                if (errStream != null)
                {
                    errStream.println(formatMessage(stat, opts));
                    errStream.flush();
                }
                break;
            default:
            }
        }
    }

    public static String formatMessage(OperationStatus status, int flags)
    {
        StringBuilder b = new StringBuilder();
        if ((flags & OPT_STACK) != 0)
        {
            int indent = 0;
            
            // Ancestors are pushed to the front, so the list runs from the outermost ancestor
            // whose code is not "0" down to status. Each level is indented four more spaces: 0, 4,
            // 8.
            LinkedList<OperationStatus> stati = new LinkedList<OperationStatus>();
            stati.add(status);
            OperationStatus ancestor = status;
            while (ancestor.getParent() != null)
            {
                ancestor = ancestor.getParent();
                if (!ancestor.getCode().equals("0"))
                {
                    stati.addFirst(ancestor);
                }
            }
            for (OperationStatus s : stati)
	        {
                if (b.length() > 0) b.append("\n");
                formatThisMessage(s, b, indent, flags);
                indent += 4;
            }
        }
        else
        {
            formatThisMessage(status, b, 0, flags);
        }

        // The printed status is detached, and ancestors left childless are removed up to the first
        // one that still has children.
        if ((flags & OPT_REMOVE_MESSAGES) != 0)
        {
            OperationStatus parent = status.getParent();
            while (parent != null)
            {
                parent.removeChildStatus(status);
                if (parent.getChilds().size() > 0)
                {
                    break;
                }
                status = parent;
                parent = parent.getParent();
            }
        }
        
        return b.toString();
    }

    private static void formatThisMessage(OperationStatus status,
                                          StringBuilder buffer,
                                          int indent,
                                          int flags)
    {
        if (status.getCode().equals("0"))
        {
            return;
        }
        
        boolean includeTime = (flags & OPT_INCLUDE_TIME) != 0;
        // The suppressTimestamps system property turns the time off whatever the flags say.
        includeTime &= ! SystemProperties.getBoolean(COMMAND_LINE_OPTION_SUPPRESS_TIMESTAMP);
        boolean includeCode = (flags & OPT_INCLUDE_CODE) != 0;
        boolean includeSeverity = (flags & OPT_INCLUDE_SEVERITY) != 0;
        boolean localized = (flags & OPT_NONLOCALIZED) == 0;
        boolean brief = (flags & OPT_BRIEF) != 0;
        
        // The resulting line reads time, indent, severity text with a colon and two spaces, code
        // text, then the message.
        if (includeTime)
        {
            buffer.append(status.getTimestampText());
            buffer.append(" ");
        }
        if (indent > 0)
        {
            // The indent is cut from this literal, so it may not exceed the literal's length.
            final String spaces = "                                                                                     ";
            buffer.append(spaces.substring(0, indent));
        }
        if (includeSeverity)
        {
            buffer.append(status.getSeverityText());
            buffer.append(":  ");
        }
        if (includeCode)
        {
            buffer.append(status.getCodeText());
            buffer.append(" ");
        }
        Object[] parameters = status.parameters;
        // The code was appended above, so the message is fetched without it to avoid printing it
        // twice; the brief flag reaches the formatters here.
        String[] params = status.getFormatedParameters(localized, brief, parameters, false);
        if (localized)
        {
            buffer.append(status.getLocalizedMessage(params, false));
        }
        else
        {
            buffer.append(status.getMessage(params, false));
        }
    }
}
