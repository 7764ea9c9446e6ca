package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The operation a plug-in request is made for.
 */
@XmlType(name = "Operation")
@XmlEnum
public enum Operation {
}
