/*
 * JAXB type RequestData, carried in PreProcessingResponse, whose four child elements are written
 * in propOrder sequence: modifications, pluginData, pso, relations.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestData", propOrder = {
    "modifications",
    "pluginData",
    "pso",
    "relations"
})
public class RequestData implements Serializable {
    // Without @XmlElement these fields map to optional elements named after the field; a null
    // value is left out.
    protected Modifications modifications;
    protected PluginData pluginData;

    // pso is the only child element declared required.
    @XmlElement(required = true)
    protected PSO pso;

    protected Relations relations;


    public Modifications getModifications() {
        return modifications;
    }


    public void setModifications(Modifications value) {
        this.modifications = value;
    }


    public PluginData getPluginData() {
        return pluginData;
    }


    public void setPluginData(PluginData value) {
        this.pluginData = value;
    }


    public PSO getPso() {
        return pso;
    }


    public void setPso(PSO value) {
        this.pso = value;
    }


    public Relations getRelations() {
        return relations;
    }

    public void setRelations(Relations value) {
        this.relations = value;
    }
}
