package oracle.iam.wsschema.model.common.policy;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PolicyTypeList.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="PolicyTypeList">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="AccountActivate"/>
 *     &lt;enumeration value="AccountCreate"/>
 *     &lt;enumeration value="AccountDeactivate"/>
 *     &lt;enumeration value="AttributeModify"/>
 *     &lt;enumeration value="IdentityDelete"/>
 *     &lt;enumeration value="PasswordReset"/>
 *     &lt;enumeration value="RoleAssign"/>
 *     &lt;enumeration value="RoleCreate"/>
 *     &lt;enumeration value="RoleDelete"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PolicyTypeList")
@XmlEnum
public enum PolicyTypeList
{
  
  /**
   * The XML value must equal the string passed to the constructor, because fromValue matches on
   * that string and not on the constant name.
   */
  @XmlEnumValue("AccountActivate")
  ACCOUNT_ACTIVATE("AccountActivate"),
  @XmlEnumValue("AccountCreate")
  ACCOUNT_CREATE("AccountCreate"),
  @XmlEnumValue("AccountDeactivate")
  ACCOUNT_DEACTIVATE("AccountDeactivate"),
  @XmlEnumValue("AttributeModify")
  ATTRIBUTE_MODIFY("AttributeModify"),
  @XmlEnumValue("IdentityDelete")
  IDENTITY_DELETE("IdentityDelete"),
  @XmlEnumValue("PasswordReset")
  PASSWORD_RESET("PasswordReset"),
  @XmlEnumValue("RoleAssign")
  ROLE_ASSIGN("RoleAssign"),
  @XmlEnumValue("RoleCreate")
  ROLE_CREATE("RoleCreate"),
  @XmlEnumValue("RoleDelete")
  ROLE_DELETE("RoleDelete");
  
  private final String value;

  PolicyTypeList(String v)
  {
    value = v;
  }

  public String value()
  {
    return value;
  }

  /**
   * Performs an exact, case-sensitive match by linear scan over the nine constants. For example,
   * "RoleAssign" gives ROLE_ASSIGN, while "roleassign" throws.
   */
  public static PolicyTypeList fromValue(String v)
  {
    for (PolicyTypeList c : PolicyTypeList.values())
    {
      if (c.value.equals(v))
      {
        return c;
      }
    }
    // An unknown value throws IllegalArgumentException with that value as its message. A null
    // argument throws too, because equals(null) is false for every constant.
    throw new IllegalArgumentException(v);
  }

}
