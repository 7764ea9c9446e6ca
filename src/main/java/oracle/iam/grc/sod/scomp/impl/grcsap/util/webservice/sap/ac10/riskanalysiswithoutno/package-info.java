/**
 * Sets the default XML namespace that this package's bound types map to.
 */
@XmlSchema(namespace = "urn:sap-com:document:sap:soap:functions:mc-style")
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlSchema;
