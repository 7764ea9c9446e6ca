package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The provisioning service object that a plug-in request's data is about.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PSO")
public class PSO implements Serializable {
}
