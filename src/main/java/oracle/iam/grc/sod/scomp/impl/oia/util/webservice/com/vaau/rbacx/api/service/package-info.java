/**
 * Puts this package's JAXB request and response elements in the service namespace, with local
 * child elements namespace-qualified as well.
 */
@XmlSchema(namespace = "http://service.api.rbacx.vaau.com", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
