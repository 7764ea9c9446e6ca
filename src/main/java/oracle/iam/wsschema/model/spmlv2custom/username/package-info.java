/**
 * Puts the types of this package in the Username namespace, with qualified local elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Username", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2custom.username;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
