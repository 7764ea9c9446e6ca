package oracle.iam.wsschema.model.webservice.plugin;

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

    // Each list is created on first get and has no setter; elements appear in propOrder sequence,
    // all binary before dateTime and so on.
    protected List<byte[]> binary;
    @XmlSchemaType(name = "dateTime")
    protected List<XMLGregorianCalendar> dateTime;
    protected List<String> number;
    protected List<LocalizedString> string;
    @XmlSchemaType(name = "anyURI")
    protected List<String> uri;
    // path and mode are required attributes, but nothing here checks that.
    @XmlAttribute(name = "path", required = true)
    protected String path;
    @XmlAttribute(name = "mode", required = true)
    protected Mode mode;

    /**
     * Gets the value of the binary property.
     * 
     */
    public List<byte[]> getBinary() {
        // The byte arrays are stored as they are, so changing one after adding it changes the
        // value that is marshalled.
        if (binary == null) {
            binary = new ArrayList<byte[]>();
        }
        return this.binary;
    }

    /**
     * Gets the value of the dateTime property.
     * 
     */
    public List<XMLGregorianCalendar> getDateTime() {
        if (dateTime == null) {
            dateTime = new ArrayList<XMLGregorianCalendar>();
        }
        return this.dateTime;
    }

    /**
     * Gets the value of the number property.
     * 
     */
    public List<String> getNumber() {
        // Numbers are held as strings, so no numeric parsing or range check happens here.
        if (number == null) {
            number = new ArrayList<String>();
        }
        return this.number;
    }

    /**
     * Gets the value of the string property.
     * 
     */
    public List<LocalizedString> getString() {
        if (string == null) {
            string = new ArrayList<LocalizedString>();
        }
        return this.string;
    }

    /**
     * Gets the value of the uri property.
     * 
     */
    public List<String> getUri() {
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
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @see #getPath()
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return
     *     possible object is
     *     {@link Mode }
     *     
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     * 
     * @see #getMode()
     */
    public void setMode(Mode value) {
        this.mode = value;
    }

}
