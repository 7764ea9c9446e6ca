package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * How a plug-in request's modification applies its values to an attribute.
 */
@XmlType(name = "Mode")
@XmlEnum
public enum Mode {
    ADD,
    REPLACE,
    DELETE;
}
