package oracle.iam.asyncwsclient.impl;

import oracle.iam.wsschema.model.common.pso.LocalizedString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Modification complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modification", propOrder = {
    "binary",
    "dateTime",
    "number",
    "string",
    "uri"
})
public class Modification
    implements Serializable
{

    // Value lists are serialized in propOrder order: binary, dateTime, number, string, uri.
    protected List<byte[]> binary;
    @XmlSchemaType(name = "dateTime")
    protected List<XMLGregorianCalendar> dateTime;
    // Numbers are carried as strings, so no numeric parsing or range checking happens here.
    protected List<String> number;
    protected List<LocalizedString> string;
    @XmlSchemaType(name = "anyURI")
    protected List<String> uri;
    // Required attribute. It must be set before marshalling, since the setter does not check it.
    @XmlAttribute(name = "path", required = true)
    protected String path;
    // Required attribute, as with path.
    @XmlAttribute(name = "mode", required = true)
    protected Mode mode;

    /**
     * Gets the value of the binary property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the binary property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBinary().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link byte[]}
     *
     *
     */
    public List<byte[]> getBinary() {
        // Created lazily, so the getter never returns null. A list that was never touched stays
        // null in the field.
        if (binary == null) {
            binary = new ArrayList<byte[]>();
        }
        return this.binary;
    }

    /**
     * Gets the value of the dateTime property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dateTime property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDateTime().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XMLGregorianCalendar }
     *
     *
     */
    public List<XMLGregorianCalendar> getDateTime() {
        // Lazily created. Callers add items directly to the returned list.
        if (dateTime == null) {
            dateTime = new ArrayList<XMLGregorianCalendar>();
        }
        return this.dateTime;
    }

    /**
     * Gets the value of the number property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the number property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNumber().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getNumber() {
        // Lazily created. Callers add items directly to the returned list.
        if (number == null) {
            number = new ArrayList<String>();
        }
        return this.number;
    }

    /**
     * Gets the value of the string property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the string property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getString().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LocalizedString }
     *
     *
     */
    public List<LocalizedString> getString() {
        // Lazily created. Callers add items directly to the returned list.
        if (string == null) {
            string = new ArrayList<LocalizedString>();
        }
        return this.string;
    }

    /**
     * Gets the value of the uri property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the uri property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUri().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getUri() {
        // Lazily created. Callers add items directly to the returned list.
        if (uri == null) {
            uri = new ArrayList<String>();
        }
        return this.uri;
    }

    /**
     * Gets the value of the path property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setPath(String value) {
        // Null is accepted here, even though the attribute is required.
        this.path = value;
    }

    /**
     * Gets the value of the mode property.
     *
     * @return
     *     possible object is
     *     {@link Mode }
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     *
     * @param value
     *     allowed object is
     *     {@link Mode }
     */
    public void setMode(Mode value) {
        // Null is accepted here, even though the attribute is required.
        this.mode = value;
    }

}
