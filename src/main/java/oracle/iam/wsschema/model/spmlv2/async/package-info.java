/**
 * Maps this package's types to the async namespace with qualified child elements.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:async", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.async;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
