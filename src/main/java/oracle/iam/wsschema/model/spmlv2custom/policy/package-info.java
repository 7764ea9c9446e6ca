/**
 * Puts the types of this package in the Policy namespace, with qualified local elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2custom.policy;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
