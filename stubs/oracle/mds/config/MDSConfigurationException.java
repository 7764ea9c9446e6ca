// Stand-in for oracle.mds.config.MDSConfigurationException, from the metadata store API (no registry serves it).
package oracle.mds.config;

import oracle.mds.exception.MDSException;

/** Raised for a metadata store configuration that is not valid. */
public class MDSConfigurationException extends MDSException {

    public MDSConfigurationException(String message) {
        super(message);
    }
}
