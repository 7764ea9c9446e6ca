// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareDate).
package oracle.iam.platform.context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Date kept as a context value.
 */
public class ContextAwareDate implements ContextAware {
    private static final long serialVersionUID = 1L;

    private Date value;

    public ContextAwareDate(Date value) {
        this.value = value;
    }

    /** The date of its stored text (the form Date.toString writes). */
    public ContextAwareDate(String text) {
        try {
            this.value = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.DATE;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (Date) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
