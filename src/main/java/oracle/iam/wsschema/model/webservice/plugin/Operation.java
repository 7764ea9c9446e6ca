package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The operation a plug-in request is made for.
 */
@XmlType(name = "Operation")
@XmlEnum
public enum Operation {
}
