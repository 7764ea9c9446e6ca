/**
 * Maps this package's JAXB types and elements into the Policy namespace, also qualifying local
 * elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/Policy", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.common.policy;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
