package oracle.iam.reconciliation.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Helpers of reconciliation: SQL IN clauses of many values, database names made from attribute
 * names, lists joined into text, and the stack traces of failures as text.
 */
public final class Utility {

    /** The longest name of a table, column or index. */
    private static final int MAX_DB_NAME_LENGTH = 30;

    private Utility() {
    }

    /**
     * A condition that the column is (operator "in") or is not ("not in") one of the values, split
     * into lists of at most chunkSize values: "(col in (1,2) or col in (3))", or joined with "and"
     * for "not in". The values are written as given: keys, or an expression of keys such as "5||7".
     */
    public static String getInClause(List<?> values, String column, String operator, int chunkSize) {
        // Operator "not in", in any case and after leading spaces, joins the chunks with "and", so
        // a value in any chunk excludes the row. Operator "in" joins them with "or".
        boolean negated = operator.trim().toLowerCase().startsWith("not");
        // A null list counts as empty. With no values, "not in" excludes nothing and so is always
        // true, while "in" matches nothing and so is always false.
        if (values == null || values.isEmpty()) {
            return negated ? " (1=1) " : " (1=0) ";
        }
        StringBuilder sb = new StringBuilder(" (");
        for (int i = 0; i < values.size(); i++) {
            // chunkSize must be at least 1, because i % 0 throws ArithmeticException. Values 1,2,3
            // with chunkSize 2 and "not in" give " (col not in (1,2) and col not in (3)) ".
            if (i % chunkSize == 0) {
                if (i > 0) {
                    sb.append(") ").append(negated ? "and " : "or ");
                }
                sb.append(column).append(' ').append(operator).append(" (");
            } else {
                sb.append(',');
            }
            sb.append(values.get(i));
        }
        // The first ")" closes the last chunk's value list and the second closes the opening " (".
        return sb.append(")) ").toString();
    }

    /**
     * A name for the database made of the prefix and the name given: only letters, digits and
     * '_' are kept, and a name that had others or is longer than the database allows ends with the
     * hash of the name given, cut to fit; in upper case.
     */
    public static String getUniqueNameForDB(String name, String prefix) {
        StringBuilder generated = new StringBuilder(prefix);
        boolean changed = false;
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_') {
                generated.append(c);
            } else {
                changed = true;
            }
        }
        // Names that differ only in dropped characters would otherwise come out the same, and the
        // hash of the name as given mostly tells them apart.
        if (changed || generated.length() > MAX_DB_NAME_LENGTH) {
            appendHash(generated, name);
        }
        // Upper case comes after the hash, so its hex letters are upper case too.
        return generated.toString().toUpperCase();
    }

    /** A name for an index of the column: as getUniqueNameForDB, always ending with the column name's hash. */
    public static String getUniqueIndexNameForDB(String columnName, String prefix) {
        // getUniqueNameForDB already upper-cases its result, but the hash added here is lower-case
        // hex, hence the second toUpperCase.
        StringBuilder generated = new StringBuilder(getUniqueNameForDB(columnName, prefix));
        appendHash(generated, columnName);
        return generated.toString().toUpperCase();
    }

    private static void appendHash(StringBuilder generated, String name) {
        // The hex of a negative hashCode is always 8 digits long, and of any other value 1 to 8
        // digits.
        String hash = Integer.toHexString(name.hashCode());
        // Only the name is cut, never the hash, so the result is at most 30 long. For example, 35
        // characters plus an 8-digit hash is 13 over, so the name is cut to 22, and 22 + 8 = 30.
        int over = generated.length() + hash.length() - MAX_DB_NAME_LENGTH;
        if (over > 0) {
            generated.setLength(generated.length() - over);
        }
        generated.append(hash);
    }

    /** The items joined with the separator. */
    public static String listToString(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            // The separator goes only between items. An empty first item leaves sb empty, so no
            // separator follows it.
            sb.append(sb.length() == 0 ? "" : separator).append(item);
        }
        return sb.toString();
    }

    /** The stack trace of the failure; empty when there is none. */
    public static String getExceptionTrace(Throwable t) {
        // A null failure gives "" instead of the NullPointerException that getTrace would throw.
        return t == null ? "" : getTrace(t);
    }

    /** The stack trace of the failure, its causes included. */
    public static String getTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
