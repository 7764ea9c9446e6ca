/*
 * Root element validationRequest, which adds no fields: all of its content comes from the
 * inherited request type.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "validationRequest")
public class ValidationRequest extends BasicRequest implements Serializable {}
