/**
 * Maps this package's JAXB elements into the Plugin namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
