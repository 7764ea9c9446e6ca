/**
 * Puts this package's types and elements in the AdvancedPassword namespace; local elements are
 * namespace-qualified too.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
