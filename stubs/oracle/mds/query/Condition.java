// Stand-in for oracle.mds.query.Condition, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Document;

/** A test on a metadata document, by its name and contents; conditions join with and/or. */
public abstract class Condition {

    abstract boolean matches(String name, Document document);

    public Condition and(final Condition other) {
        final Condition self = this;
        return new Condition() {
            boolean matches(String name, Document document) {
                return self.matches(name, document) && other.matches(name, document);
            }
        };
    }

    public Condition or(final Condition other) {
        final Condition self = this;
        return new Condition() {
            boolean matches(String name, Document document) {
                return self.matches(name, document) || other.matches(name, document);
            }
        };
    }
}
