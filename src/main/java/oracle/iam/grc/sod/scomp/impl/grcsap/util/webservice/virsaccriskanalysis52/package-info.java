/**
 * Sets the default XML namespace for JAXB-bound classes in this package, and its qualified element
 * form places unannotated fields like objType in that namespace.
 */
@XmlSchema(namespace = "urn:com.virsa.cc.xsys.webservices.dto", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
