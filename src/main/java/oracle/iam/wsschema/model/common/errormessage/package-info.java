/**
 * Binds every JAXB type in this package to the ErrorMessage namespace, with qualified local
 * elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.common.errormessage;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
