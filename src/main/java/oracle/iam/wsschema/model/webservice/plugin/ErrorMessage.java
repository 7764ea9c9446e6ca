package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The error element of a plug-in web service's response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorMessage")
public class ErrorMessage implements Serializable {
}
