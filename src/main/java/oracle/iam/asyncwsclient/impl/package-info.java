/**
 * Binds this package's JAXB types to one namespace, with namespace-qualified elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
