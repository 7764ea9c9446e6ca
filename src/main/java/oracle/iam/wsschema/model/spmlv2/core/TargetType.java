package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TargetType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="TargetType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}schema" maxOccurs="unbounded"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}capabilities" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="targetID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="profile" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TargetType", propOrder = {
    "schema",
    "capabilities"
})
public class TargetType
    extends ExtensibleType
    implements Serializable
{

  // The schema requires at least one schema element, but JAXB does not enforce that on marshal; an
  // empty list writes no schema elements at all.
  @XmlElement(required = true)
  protected List<SchemaType> schema;
  // Optional; null means the capabilities element is left out of the XML.
  protected CapabilitiesListType capabilities;
  @XmlAttribute(name = "targetID")
  protected String targetID;
  // Kept as a String; JAXB does not check that the value is a well-formed URI.
  @XmlAttribute(name = "profile")
  @XmlSchemaType(name = "anyURI")
  protected String profile;

  /**
   * Gets the value of the schema property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the schema property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getSchema().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link SchemaType }
   *
   *
   * @return
   *     The value of the schema property.
   */
  public List<SchemaType> getSchema() {
    // Created lazily so callers can always add to the returned list; a list still empty at marshal
    // time produces no schema elements.
    if (schema == null) {
      schema = new ArrayList<SchemaType>();
    }
    // Returns the live list, so changes made by callers are what gets marshalled.
    return this.schema;
  }

  /**
   * Gets the value of the capabilities property.
   *
   * @return
   *     possible object is
   *     {@link CapabilitiesListType }
   *
   */
  public CapabilitiesListType getCapabilities() {
    return capabilities;
  }

  /**
   * Sets the value of the capabilities property.
   *
   * @param value
   *     allowed object is
   *     {@link CapabilitiesListType }
   *
   */
  public void setCapabilities(CapabilitiesListType value) {
    this.capabilities = value;
  }

  /**
   * Gets the value of the targetID property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getTargetID() {
    return targetID;
  }

  /**
   * Sets the value of the targetID property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setTargetID(String value) {
    this.targetID = value;
  }

  /**
   * Gets the value of the profile property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getProfile() {
    return profile;
  }

  /**
   * Sets the value of the profile property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setProfile(String value) {
    this.profile = value;
  }

}
