package oracle.iam.oimcommon.utils;

import java.io.Serializable;

/**
 * ValueObjectsConverter.
 */
public class ValueObjectsConverter implements Serializable {

    private static final long serialVersionUID = 1L;
}
