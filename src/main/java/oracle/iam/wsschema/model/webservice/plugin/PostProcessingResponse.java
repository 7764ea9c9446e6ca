package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;extension base="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}basicResponse">
 * &lt;/extension>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="postProcessingResponse")
public class PostProcessingResponse extends BasicResponse
	implements Serializable {
}
