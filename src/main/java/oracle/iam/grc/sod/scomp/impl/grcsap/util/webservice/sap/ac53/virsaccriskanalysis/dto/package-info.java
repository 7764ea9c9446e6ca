/**
 * Puts this package's JAXB types in this XML namespace and qualifies their local elements with it.
 */
@XmlSchema(namespace = "urn:com.virsa.cc.xsys.webservices.dto", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
