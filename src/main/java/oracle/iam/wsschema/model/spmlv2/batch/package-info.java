/**
 * Maps this package's types to the batch namespace with qualified child elements.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:batch", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
