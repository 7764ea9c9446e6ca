/**
 * Gives the classes in this package their XML namespace and makes their local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://domain.api.rbacx.vaau.com", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
