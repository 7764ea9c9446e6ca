/**
 * The reconciliation profile and its parts, kept as XML in the namespace of the profile documents.
 */
@XmlSchema(namespace = "http://www.oracle.com/oracle/iam/reconciliation/config", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.reconciliation.config.vo;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
