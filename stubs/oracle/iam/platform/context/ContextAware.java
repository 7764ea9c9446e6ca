// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAware).
package oracle.iam.platform.context;

import java.io.Serializable;

/**
 * A value that the platform can keep in a context and carry in an orchestration: it gives back
 * its plain value, its type, and its stored (wrapped) form.
 */
public interface ContextAware extends Serializable {

    /** The kinds of stored form: text, a number or a date as its text, bytes, or an XML document (CLOB). */
    enum Type {
        STRING, INTEGER, DATE, BLOB, CLOB
    }

    Object getObjectValue();

    Type getType();

    /** The stored form of the value: its text, or for a CLOB an XML document. */
    Object wrap();

    /** Sets the value from its stored form. */
    void unwrap(Object value);
}
