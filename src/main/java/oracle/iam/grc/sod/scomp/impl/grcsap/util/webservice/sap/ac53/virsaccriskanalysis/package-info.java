/**
 * Puts every element of this package into the urn:VirsaCCRiskAnalysisVI namespace, with local
 * elements qualified.
 */
@XmlSchema(namespace = "urn:VirsaCCRiskAnalysisVI", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
