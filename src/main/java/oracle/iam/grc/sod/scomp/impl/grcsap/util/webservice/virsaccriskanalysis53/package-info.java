/**
 * Sets the default XML namespace for every JAXB type in this package and makes their local
 * elements namespace-qualified.
 */
@XmlSchema(namespace = "urn:com.virsa.cc.xsys.webservices.dto", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
