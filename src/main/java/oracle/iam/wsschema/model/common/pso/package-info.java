/**
 * Gives this package's JAXB types the PSO namespace by default, also qualifying local elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/PSO", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.common.pso;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
