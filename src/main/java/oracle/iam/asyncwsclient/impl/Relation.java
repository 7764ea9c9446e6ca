/*
 * JAXB type Relation: a required type attribute plus a list of guid elements, one element per
 * string.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relation", propOrder = {
    "guid"
})
public class Relation implements Serializable {

    @XmlElement(required = true)
    protected List<String> guid;
    @XmlAttribute(name = "type", required = true)
    protected String type;


    // Creates the list on first use and returns the live list, so callers add GUIDs to it
    // directly; there is no setter.
    public List<String> getGuid() {
        if (guid == null) {
            guid = new ArrayList<String>();
        }
        return this.guid;
    }


    public String getType() {
        return type;
    }


    public void setType(String value) {
        this.type = value;
    }

}
