// Stand-in for org.opends.sdk.LocalizedIllegalArgumentException, from the directory SDK (no registry serves it).
package org.opends.sdk;

/** Stand-in exception, raised as the project expects it. */
public class LocalizedIllegalArgumentException extends Exception {

    public LocalizedIllegalArgumentException() {
        super();
    }

    public LocalizedIllegalArgumentException(String message) {
        super(message);
    }
}
