package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RequestData complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="RequestData">
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}modifications" minOccurs="0"/>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}pluginData" minOccurs="0"/>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}pso"/>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}relations" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestData", propOrder = {
	"modifications",
	"pluginData",
	"pso",
	"relations"
})
public class RequestData
	implements Serializable {

	// Optional element; when the field is null, the modifications element is left out.
	protected Modifications	modifications;
	protected PluginData	pluginData;
	// pso is the only child the schema requires; the propOrder puts it third on output.
	@XmlElement(required = true)
	protected PSO			pso;
	// Optional and written last; when the field is null, no relations element is produced.
	protected Relations		relations;

	/**
	 * Gets the value of the modifications property.
	 * 
	 * @return possible object is {@link Modifications }
	 * 
	 */
	public Modifications getModifications() {
	    // Returns null when the element was absent in the input.
	    return this.modifications;
	}

	/**
	 * Sets the value of the modifications property.
	 * 
	 * @param value
	 *            allowed object is {@link Modifications }
	 * 
	 */
	public void setModifications(Modifications value) {
	    this.modifications = value;
	}

	/**
	 * Gets the value of the pluginData property.
	 * 
	 * @return possible object is {@link PluginData }
	 * 
	 */
	public PluginData getPluginData() {
	    return this.pluginData;
	}

	/**
	 * Sets the value of the pluginData property.
	 * 
	 * @param value
	 *            allowed object is {@link PluginData }
	 * 
	 */
	public void setPluginData(PluginData value) {
	    this.pluginData = value;
	}

	/**
	 * Gets the value of the pso property.
	 * 
	 * @return possible object is {@link PSO }
	 * 
	 */
	public PSO getPso() {
	    // Can still be null after unmarshalling unless schema validation was applied.
	    return this.pso;
	}

	/**
	 * Sets the value of the pso property.
	 * 
	 * @param value
	 *            allowed object is {@link PSO }
	 * 
	 */
	public void setPso(PSO value) {
	    this.pso = value;
	}

	/**
	 * Gets the value of the relations property.
	 * 
	 * @return possible object is {@link Relations }
	 * 
	 */
	public Relations getRelations() {
	    // Returns null when relations was absent.
	    return this.relations;
	}

	/**
	 * Sets the value of the relations property.
	 * 
	 * @param value
	 *            allowed object is {@link Relations }
	 * 
	 */
	public void setRelations(Relations value) {
	    this.relations = value;
	}
}
