/*
 * Converts a raw attribute value into the wrapper type that an orchestration expects for a
 * declared type name: NUMBER, DATE, FLOAT, BOOLEAN or STRING, matched ignoring case. The public
 * converter picks a branch from both the type name and the value's runtime class. It passes
 * string-to-boolean parsing to the private helper.
 */
package oracle.iam.identity.usermgmt.impl.handlers.custom;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public class CustomHandlerUtil {


    /**
     * Get actual value in form of primitive data type wrapper class,
     * for orchestration engine
     */
    public static Object getActualValueForOrchestration(String targetType, Object val) {
        Object actualVal = null;

        if
            (
                (
                    (val instanceof Long)    || (val instanceof Integer) ||
                    (val instanceof Short)   || (val instanceof String)  ||
                    (val instanceof Byte)
                )
            &&
                "NUMBER".equalsIgnoreCase(targetType)
            )
        {
            if (null != val) {
                if (val instanceof String && !val.equals("")) {
                    actualVal = Long.valueOf(val+"");
                }
                else {
                    actualVal = Long.valueOf(val+"");
                }
            }
            else {
                actualVal = Long.valueOf("0");
            }
        }
        else
            if
            (
                (
                    (val instanceof Date)           ||
                    (val instanceof java.sql.Date)  ||
                    (val instanceof Time)           ||
                    (val instanceof Timestamp)
                )
            &&
                "DATE".equalsIgnoreCase(targetType)
            )
        {
            // java.sql Date, Time and Timestamp all extend java.util.Date, so the same object is
            // returned unchanged.
            actualVal = (Date)val;
        }
        else
            if (val instanceof String && "DATE".equalsIgnoreCase(targetType)) {
                // A String is read as milliseconds since the epoch, so "1000" gives one second
                // after it. Non-numeric text throws NumberFormatException.
                actualVal = new Date(Long.parseLong((String)val));
            }
            else
                if
            (
            (
                val instanceof Float || val instanceof Double || val instanceof String
            )
            &&
                "FLOAT".equalsIgnoreCase(targetType)
            )
        {
            if (null != val) {
                if (val instanceof String && !val.equals("")) {
                    // Float 1.5f becomes "1.5" and then Double 1.5.
                    actualVal = Double.valueOf(val + "");
                }
                else {
                    actualVal = Double.valueOf(val + "");
                }
            }
            else {
                actualVal = Double.valueOf("0");
            }
        }
        else
        if (val instanceof Boolean && "BOOLEAN".equalsIgnoreCase(targetType)) {
            actualVal = ((Boolean) val).booleanValue();
        }
        else
        if (val instanceof String && "BOOLEAN".equalsIgnoreCase(targetType)) {
            actualVal = getBooleanFromString((String) val);
        }
        else
        if (val instanceof String && "STRING".equalsIgnoreCase(targetType)) {
            actualVal = (String) val;
        }
        else
            if ("STRING".equalsIgnoreCase(targetType) && null != val) {
            // Any other non-null object, such as a Long, becomes its toString form.
            actualVal = val.toString();
        }

        return actualVal;
    }

    /**
     * Only "1" or "true" in any case give true; null, empty and every other string give false.
     */
    private static Boolean getBooleanFromString (String value) {
        if (value == null || value.length() == 0)
            return new Boolean(false);

        if (value.equals("1") || value.equalsIgnoreCase("TRUE"))
            return new Boolean(true);
        return new Boolean(false);
    }
}
