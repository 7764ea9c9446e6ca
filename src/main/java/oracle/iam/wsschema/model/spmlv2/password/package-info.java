/**
 * Elements in this package default to the qualified SPML password namespace unless a field names
 * another namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:password", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.password;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
