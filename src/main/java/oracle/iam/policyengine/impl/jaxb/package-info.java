/**
 * Binds the package's JAXB classes to the policy type XML namespace.
 */
@XmlSchema(namespace = "http://www.oracle.com/schema/oim/policytype")
package oracle.iam.policyengine.impl.jaxb;

import javax.xml.bind.annotation.XmlSchema;
