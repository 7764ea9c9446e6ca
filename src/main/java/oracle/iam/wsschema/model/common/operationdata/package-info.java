/**
 * Assigns the OperationData XML namespace to every JAXB type declared in this package.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/OperationData")
package oracle.iam.wsschema.model.common.operationdata;

import javax.xml.bind.annotation.XmlSchema;
