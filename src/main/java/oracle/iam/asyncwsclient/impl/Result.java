package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The outcome a plug-in web service gives in its response.
 */
@XmlType(name = "Result")
@XmlEnum
public enum Result {
}
