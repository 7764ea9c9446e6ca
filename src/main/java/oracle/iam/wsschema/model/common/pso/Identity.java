/*
 * Binds an identity element to a JAXB bean with one field per child element. Field access lets
 * JAXB read and write the fields directly, and propOrder fixes the order of the elements on
 * output, which the field list follows. Every property is a plain get and set pair with no checks
 * or defaults, so an element missing from the input leaves its field null. Field types mark the
 * kind of value: plain strings, MultiValuedString lists, localized wrappers, TelephoneNumbers,
 * MultiValuedBinary and XMLGregorianCalendar dates.
 */
package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * An identity (a user) as a provisioning object, with the attributes the service reads and writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "identity", propOrder = { "attributes", "activeEndDate", "activeStartDate", "commonName", "countryName", "departmentNumber", "description", "displayName", "employeeNumber", "employeeType", "facsimileTelephoneNumber", "generationQualifier", "givenName", "hireDate", "homePhone", "homePostalAddress", "initials", "localityName", "mail", "manager", "middleName", "mobile", "organization", "organizationUnit", "pager", "password", "postOfficeBox", "postalAddress", "postalCode", "preferredLanguage", "state", "street", "surname", "telephoneNumber", "title", "userId", "userType", "username" })
public class Identity implements Serializable
{
  // First in propOrder, so on output this element comes before every named attribute element that
  // follows.
  protected UnboundedAttributes attributes;
  // activeEndDate, activeStartDate and hireDate use XMLGregorianCalendar, which keeps each XML
  // date's fields as written, with or without a time zone, rather than turning them into one
  // instant.
  protected XMLGregorianCalendar activeEndDate;
  protected XMLGregorianCalendar activeStartDate;
  // commonName, description, employeeType, organization, organizationUnit, surname and title all
  // use LocalizedMultiValuedString; displayName is the one field with the single-valued localized
  // type.
  protected LocalizedMultiValuedString commonName;
  // countryName, employeeNumber, manager, middleName, preferredLanguage and userType are plain
  // strings, so each holds one value at most, while the list-typed fields can hold several.
  protected String countryName;
  // The MultiValuedString fields carry unlocalized value lists; each list is created on first
  // read, but the wrapper object itself stays null until it is set.
  protected MultiValuedString departmentNumber;
  protected LocalizedMultiValuedString description;
  protected LocalizedSingleValuedString displayName;
  protected String employeeNumber;
  protected LocalizedMultiValuedString employeeType;
  // facsimileTelephoneNumber, homePhone, mobile, pager and telephoneNumber share TelephoneNumbers,
  // so the five kinds of phone keep separate number lists.
  protected TelephoneNumbers facsimileTelephoneNumber;
  protected MultiValuedString generationQualifier;
  protected MultiValuedString givenName;
  protected XMLGregorianCalendar hireDate;
  protected TelephoneNumbers homePhone;
  protected MultiValuedString homePostalAddress;
  protected MultiValuedString initials;
  protected MultiValuedString localityName;
  protected MultiValuedString mail;
  protected String manager;
  protected String middleName;
  protected TelephoneNumbers mobile;
  protected LocalizedMultiValuedString organization;
  protected LocalizedMultiValuedString organizationUnit;
  protected TelephoneNumbers pager;
  // password is the only MultiValuedBinary field; its setter keeps the passed object as is.
  protected MultiValuedBinary password;
  protected MultiValuedString postOfficeBox;
  protected MultiValuedString postalAddress;
  protected MultiValuedString postalCode;
  protected String preferredLanguage;
  protected MultiValuedString state;
  protected MultiValuedString street;
  protected LocalizedMultiValuedString surname;
  protected TelephoneNumbers telephoneNumber;
  protected LocalizedMultiValuedString title;
  protected MultiValuedString userId;
  protected String userType;
  protected MultiValuedString username;

  // Returns the stored wrapper or null. Unlike the lists inside the wrapper types, nothing is
  // created on demand at this level, so callers must check for null before reading values.
  public UnboundedAttributes getAttributes()
  {
    return attributes;
  }

  // Stores the given reference without copying, so later changes to that object show through this
  // identity; passing null drops the element from marshalled output.
  public void setAttributes(UnboundedAttributes value)
  {
    this.attributes = value;
  }

  public XMLGregorianCalendar getActiveEndDate()
  {
    return activeEndDate;
  }

  // No check ties the end date to activeStartDate or hireDate, so the three dates are accepted in
  // any order.
  public void setActiveEndDate(XMLGregorianCalendar value)
  {
    this.activeEndDate = value;
  }

  public XMLGregorianCalendar getActiveStartDate()
  {
    return activeStartDate;
  }

  public void setActiveStartDate(XMLGregorianCalendar value)
  {
    this.activeStartDate = value;
  }

  public LocalizedMultiValuedString getCommonName()
  {
    return commonName;
  }

  public void setCommonName(LocalizedMultiValuedString value)
  {
    this.commonName = value;
  }

  public String getCountryName()
  {
    return countryName;
  }

  public void setCountryName(String value)
  {
    this.countryName = value;
  }

  public MultiValuedString getDepartmentNumber()
  {
    return departmentNumber;
  }

  public void setDepartmentNumber(MultiValuedString value)
  {
    this.departmentNumber = value;
  }

  public LocalizedMultiValuedString getDescription()
  {
    return description;
  }

  public void setDescription(LocalizedMultiValuedString value)
  {
    this.description = value;
  }

  // Returns the single-valued localized wrapper; every other localized field here holds lists.
  public LocalizedSingleValuedString getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(LocalizedSingleValuedString value)
  {
    this.displayName = value;
  }

  public String getEmployeeNumber()
  {
    return employeeNumber;
  }

  public void setEmployeeNumber(String value)
  {
    this.employeeNumber = value;
  }

  public LocalizedMultiValuedString getEmployeeType()
  {
    return employeeType;
  }

  public void setEmployeeType(LocalizedMultiValuedString value)
  {
    this.employeeType = value;
  }

  public TelephoneNumbers getFacsimileTelephoneNumber()
  {
    return facsimileTelephoneNumber;
  }

  public void setFacsimileTelephoneNumber(TelephoneNumbers value)
  {
    this.facsimileTelephoneNumber = value;
  }

  public MultiValuedString getGenerationQualifier()
  {
    return generationQualifier;
  }

  public void setGenerationQualifier(MultiValuedString value)
  {
    this.generationQualifier = value;
  }

  public MultiValuedString getGivenName()
  {
    return givenName;
  }

  public void setGivenName(MultiValuedString value)
  {
    this.givenName = value;
  }

  public XMLGregorianCalendar getHireDate()
  {
    return hireDate;
  }

  public void setHireDate(XMLGregorianCalendar value)
  {
    this.hireDate = value;
  }

  public TelephoneNumbers getHomePhone()
  {
    return homePhone;
  }

  public void setHomePhone(TelephoneNumbers value)
  {
    this.homePhone = value;
  }

  public MultiValuedString getHomePostalAddress()
  {
    return homePostalAddress;
  }

  public void setHomePostalAddress(MultiValuedString value)
  {
    this.homePostalAddress = value;
  }

  public MultiValuedString getInitials()
  {
    return initials;
  }

  public void setInitials(MultiValuedString value)
  {
    this.initials = value;
  }

  public MultiValuedString getLocalityName()
  {
    return localityName;
  }

  public void setLocalityName(MultiValuedString value)
  {
    this.localityName = value;
  }

  public MultiValuedString getMail()
  {
    return mail;
  }

  public void setMail(MultiValuedString value)
  {
    this.mail = value;
  }

  // manager is a plain string, so it holds whatever text the element carries, not a linked
  // identity object.
  public String getManager()
  {
    return manager;
  }

  public void setManager(String value)
  {
    this.manager = value;
  }

  public String getMiddleName()
  {
    return middleName;
  }

  public void setMiddleName(String value)
  {
    this.middleName = value;
  }

  public TelephoneNumbers getMobile()
  {
    return mobile;
  }

  public void setMobile(TelephoneNumbers value)
  {
    this.mobile = value;
  }

  public LocalizedMultiValuedString getOrganization()
  {
    return organization;
  }

  public void setOrganization(LocalizedMultiValuedString value)
  {
    this.organization = value;
  }

  public LocalizedMultiValuedString getOrganizationUnit()
  {
    return organizationUnit;
  }

  public void setOrganizationUnit(LocalizedMultiValuedString value)
  {
    this.organizationUnit = value;
  }

  public TelephoneNumbers getPager()
  {
    return pager;
  }

  public void setPager(TelephoneNumbers value)
  {
    this.pager = value;
  }

  public MultiValuedBinary getPassword()
  {
    return password;
  }

  public void setPassword(MultiValuedBinary value)
  {
    this.password = value;
  }

  public MultiValuedString getPostOfficeBox()
  {
    return postOfficeBox;
  }

  public void setPostOfficeBox(MultiValuedString value)
  {
    this.postOfficeBox = value;
  }

  public MultiValuedString getPostalAddress()
  {
    return postalAddress;
  }

  public void setPostalAddress(MultiValuedString value)
  {
    this.postalAddress = value;
  }

  public MultiValuedString getPostalCode()
  {
    return postalCode;
  }

  public void setPostalCode(MultiValuedString value)
  {
    this.postalCode = value;
  }

  public String getPreferredLanguage()
  {
    return preferredLanguage;
  }

  // preferredLanguage is a single free string; no language-tag format is checked here.
  public void setPreferredLanguage(String value)
  {
    this.preferredLanguage = value;
  }

  public MultiValuedString getState()
  {
    return state;
  }

  public void setState(MultiValuedString value)
  {
    this.state = value;
  }

  public MultiValuedString getStreet()
  {
    return street;
  }

  public void setStreet(MultiValuedString value)
  {
    this.street = value;
  }

  public LocalizedMultiValuedString getSurname()
  {
    return surname;
  }

  public void setSurname(LocalizedMultiValuedString value)
  {
    this.surname = value;
  }

  public TelephoneNumbers getTelephoneNumber()
  {
    return telephoneNumber;
  }

  public void setTelephoneNumber(TelephoneNumbers value)
  {
    this.telephoneNumber = value;
  }

  public LocalizedMultiValuedString getTitle()
  {
    return title;
  }

  public void setTitle(LocalizedMultiValuedString value)
  {
    this.title = value;
  }

  public MultiValuedString getUserId()
  {
    return userId;
  }

  // userId and username are separate elements and fields; setting one leaves the other as it was.
  public void setUserId(MultiValuedString value)
  {
    this.userId = value;
  }

  // userType is one plain string, while employeeType is a localized list; nothing links the two.
  public String getUserType()
  {
    return userType;
  }

  public void setUserType(String value)
  {
    this.userType = value;
  }

  public MultiValuedString getUsername()
  {
    return username;
  }

  // username is last in propOrder, so it is written as the final child element.
  public void setUsername(MultiValuedString value)
  {
    this.username = value;
  }
}
