// Stand-in for org.opends.sdk.LocalizedIllegalArgumentException, from the directory SDK (no registry serves it).
package org.opends.sdk;

/** Raised for text that is not a valid directory name, URL or filter. */
public class LocalizedIllegalArgumentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes plain text; the SDK's takes a localizable message.
     */
    public LocalizedIllegalArgumentException(String message) {
        super(message);
    }
}
