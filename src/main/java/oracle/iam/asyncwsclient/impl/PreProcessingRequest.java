/*
 * JAXB root element preProcessingRequest with no fields of its own, so its content is exactly what
 * BasicRequest maps.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "preProcessingRequest")
public class PreProcessingRequest extends BasicRequest implements Serializable {

}
