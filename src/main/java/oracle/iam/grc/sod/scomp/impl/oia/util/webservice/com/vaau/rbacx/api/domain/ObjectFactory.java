package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.ArrayOfString;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.vaau.rbacx.api.domain package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Every element in this factory lives in one namespace, and each local name has exactly one
	 * QName constant. A constant is named after the first class that used it, but many scopes
	 * reuse it. Changing the namespace or local part here changes the wire name for every scope
	 * that shares the constant.
	 */
	private final static QName _AttributeVOComments_QNAME = new QName("http://domain.api.rbacx.vaau.com", "comments");
	private final static QName _AttributeVOUpdateUser_QNAME = new QName("http://domain.api.rbacx.vaau.com", "updateUser");
	private final static QName _AttributeVOId_QNAME = new QName("http://domain.api.rbacx.vaau.com", "id");
	private final static QName _AttributeVOAttributeName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributeName");
	private final static QName _AttributeVOCreateUser_QNAME = new QName("http://domain.api.rbacx.vaau.com", "createUser");
	private final static QName _AttributeVOAttributeValues_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributeValues");
	private final static QName _AttributeVOAttributeLabel_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributeLabel");
	private final static QName _AttributeVODescription_QNAME = new QName("http://domain.api.rbacx.vaau.com", "description");
	private final static QName _AttributeVOName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "name");
	/**
	 * Constants from here down are named after the first class that declared each local name. For
	 * example, "user" belongs to AccountVO, but later constants such as "comments" or "id" are
	 * still borrowed from the AttributeVO set.
	 */
	private final static QName _AccountVOUser_QNAME = new QName("http://domain.api.rbacx.vaau.com", "user");
	private final static QName _AccountVOPolicies_QNAME = new QName("http://domain.api.rbacx.vaau.com", "policies");
	private final static QName _AccountVOAttributesVO_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributesVO");
	private final static QName _AccountVOEndPoint_QNAME = new QName("http://domain.api.rbacx.vaau.com", "endPoint");
	private final static QName _AuditExceptionVOAssignedTo_QNAME = new QName("http://domain.api.rbacx.vaau.com", "assignedTo");
	private final static QName _AuditExceptionVOAttributes_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributes");
	private final static QName _AuditExceptionVOBusinessUnits_QNAME = new QName("http://domain.api.rbacx.vaau.com", "businessUnits");
	private final static QName _AuditExceptionVOAccounts_QNAME = new QName("http://domain.api.rbacx.vaau.com", "accounts");
	private final static QName _AuditExceptionVORoles_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roles");
	private final static QName _EndPointVOHostName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "hostName");
	private final static QName _EndPointVONamespace_QNAME = new QName("http://domain.api.rbacx.vaau.com", "namespace");
	private final static QName _EndPointVOHostIP_QNAME = new QName("http://domain.api.rbacx.vaau.com", "hostIP");
	private final static QName _AttributeValueVOValue_QNAME = new QName("http://domain.api.rbacx.vaau.com", "value");
	private final static QName _AttributeValueVORequired_QNAME = new QName("http://domain.api.rbacx.vaau.com", "required");
	private final static QName _AttributeValueVORiskLevel_QNAME = new QName("http://domain.api.rbacx.vaau.com", "riskLevel");
	/**
	 * The local name "attributeVOs" is used only by AttributesVO. It differs from "attributes" in
	 * AuditExceptionVO, so the two constants must stay separate.
	 */
	private final static QName _AttributesVOAttributeVOs_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributeVOs");
	private final static QName _RoleVORoleName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleName");
	private final static QName _RoleVOTechnicalApprover_QNAME = new QName("http://domain.api.rbacx.vaau.com", "technicalApprover");
	private final static QName _RoleVORoleTypeVO_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleTypeVO");
	private final static QName _RoleVOCustomProperties_QNAME = new QName("http://domain.api.rbacx.vaau.com", "customProperties");
	private final static QName _RoleVOTechnicalApproverForUser_QNAME = new QName("http://domain.api.rbacx.vaau.com", "technicalApproverForUser");
	private final static QName _RoleVORoleOwners_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleOwners");
	private final static QName _RoleVORoleStatusVO_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleStatusVO");
	private final static QName _RoleVORoleComments_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleComments");
	private final static QName _RoleVODepartment_QNAME = new QName("http://domain.api.rbacx.vaau.com", "department");
	private final static QName _RoleVOJobCode_QNAME = new QName("http://domain.api.rbacx.vaau.com", "jobCode");
	private final static QName _RoleVOBusinessApprover_QNAME = new QName("http://domain.api.rbacx.vaau.com", "businessApprover");
	private final static QName _RoleVOServiceDeskTicketNumber_QNAME = new QName("http://domain.api.rbacx.vaau.com", "serviceDeskTicketNumber");
	private final static QName _RoleVORoleDescription_QNAME = new QName("http://domain.api.rbacx.vaau.com", "roleDescription");
	private final static QName _RoleVOBusinessApproverForUser_QNAME = new QName("http://domain.api.rbacx.vaau.com", "businessApproverForUser");
	private final static QName _AccessPolicyVOEndPointName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "endPointName");
	private final static QName _UserVOPrimaryEmail_QNAME = new QName("http://domain.api.rbacx.vaau.com", "primaryEmail");
	private final static QName _UserVOPager_QNAME = new QName("http://domain.api.rbacx.vaau.com", "pager");
	private final static QName _UserVOEmployeeType_QNAME = new QName("http://domain.api.rbacx.vaau.com", "employeeType");
	private final static QName _UserVOMiddleName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "middleName");
	private final static QName _UserVOCountryOrRegion_QNAME = new QName("http://domain.api.rbacx.vaau.com", "countryOrRegion");
	private final static QName _UserVOLastName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "lastName");
	private final static QName _UserVOBuilding_QNAME = new QName("http://domain.api.rbacx.vaau.com", "building");
	private final static QName _UserVOFax_QNAME = new QName("http://domain.api.rbacx.vaau.com", "fax");
	private final static QName _UserVOZipOrPostalCode_QNAME = new QName("http://domain.api.rbacx.vaau.com", "zipOrPostalCode");
	private final static QName _UserVOFullName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "fullName");
	private final static QName _UserVOMobile_QNAME = new QName("http://domain.api.rbacx.vaau.com", "mobile");
	private final static QName _UserVOExtension_QNAME = new QName("http://domain.api.rbacx.vaau.com", "extension");
	private final static QName _UserVOUserData_QNAME = new QName("http://domain.api.rbacx.vaau.com", "userData");
	private final static QName _UserVOSecondaryEmail_QNAME = new QName("http://domain.api.rbacx.vaau.com", "secondaryEmail");
	private final static QName _UserVODelegate_QNAME = new QName("http://domain.api.rbacx.vaau.com", "delegate");
	private final static QName _UserVOCity_QNAME = new QName("http://domain.api.rbacx.vaau.com", "city");
	private final static QName _UserVOEmployeeId_QNAME = new QName("http://domain.api.rbacx.vaau.com", "employeeId");
	private final static QName _UserVOPhone_QNAME = new QName("http://domain.api.rbacx.vaau.com", "phone");
	private final static QName _UserVOManager_QNAME = new QName("http://domain.api.rbacx.vaau.com", "manager");
	private final static QName _UserVOLocation_QNAME = new QName("http://domain.api.rbacx.vaau.com", "location");
	private final static QName _UserVOStreet_QNAME = new QName("http://domain.api.rbacx.vaau.com", "street");
	private final static QName _UserVOStateOrProvince_QNAME = new QName("http://domain.api.rbacx.vaau.com", "stateOrProvince");
	private final static QName _UserVOJobCodes_QNAME = new QName("http://domain.api.rbacx.vaau.com", "jobCodes");
	private final static QName _UserVOFirstName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "firstName");
	private final static QName _UserVOUsername_QNAME = new QName("http://domain.api.rbacx.vaau.com", "username");
	private final static QName _UserVOTitle_QNAME = new QName("http://domain.api.rbacx.vaau.com", "title");
	private final static QName _UserVOStatusKey_QNAME = new QName("http://domain.api.rbacx.vaau.com", "statusKey");
	private final static QName _UserVOOfficeName_QNAME = new QName("http://domain.api.rbacx.vaau.com", "officeName");
	private final static QName _BusinessUnitVOOwner_QNAME = new QName("http://domain.api.rbacx.vaau.com", "owner");
	private final static QName _BusinessUnitVOBusinessUnitManagers_QNAME = new QName("http://domain.api.rbacx.vaau.com", "businessUnitManagers");
	private final static QName _BusinessUnitVOUsers_QNAME = new QName("http://domain.api.rbacx.vaau.com", "users");
	private final static QName _AttributeValuesVOAttributeValueVOs_QNAME = new QName("http://domain.api.rbacx.vaau.com", "attributeValueVOs");
	/**
	 * The local name "label" is shared by RoleStatusVO and RoleTypeVO. Both factory methods pass
	 * this same constant and differ only in their scope class.
	 */
	private final static QName _RoleStatusVOLabel_QNAME = new QName("http://domain.api.rbacx.vaau.com", "label");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.vaau.rbacx.api.domain
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ArrayOfUserVO }
	 * 
	 */
	public ArrayOfUserVO createArrayOfUserVO() {
		// The no-argument creators return bare instances with no fields set. Callers fill the
		// optional fields through the JAXBElement creators below, which return wrappers rather
		// than setting anything on the instance.
		return new ArrayOfUserVO();
	}

	/**
	 * Create an instance of {@link AuditExceptionVO }
	 * 
	 */
	public AuditExceptionVO createAuditExceptionVO() {
		return new AuditExceptionVO();
	}

	/**
	 * Create an instance of {@link AccountVO }
	 * 
	 */
	public AccountVO createAccountVO() {
		return new AccountVO();
	}

	/**
	 * Create an instance of {@link AttributeValueVO }
	 * 
	 */
	public AttributeValueVO createAttributeValueVO() {
		return new AttributeValueVO();
	}

	/**
	 * Create an instance of {@link BusinessUnitVO }
	 * 
	 */
	public BusinessUnitVO createBusinessUnitVO() {
		return new BusinessUnitVO();
	}

	/**
	 * Create an instance of {@link AttributeValuesVO }
	 * 
	 */
	public AttributeValuesVO createAttributeValuesVO() {
		return new AttributeValuesVO();
	}

	/**
	 * Create an instance of {@link AccessPolicyVO }
	 * 
	 */
	public AccessPolicyVO createAccessPolicyVO() {
		return new AccessPolicyVO();
	}

	/**
	 * Create an instance of {@link RoleVO }
	 * 
	 */
	public RoleVO createRoleVO() {
		return new RoleVO();
	}

	/**
	 * Create an instance of {@link ArrayOfRoleVO }
	 * 
	 */
	public ArrayOfRoleVO createArrayOfRoleVO() {
		return new ArrayOfRoleVO();
	}

	/**
	 * Create an instance of {@link ArrayOfBusinessUnitVO }
	 * 
	 */
	public ArrayOfBusinessUnitVO createArrayOfBusinessUnitVO() {
		return new ArrayOfBusinessUnitVO();
	}

	/**
	 * Create an instance of {@link ArrayOfAttributeValueVO }
	 * 
	 */
	public ArrayOfAttributeValueVO createArrayOfAttributeValueVO() {
		return new ArrayOfAttributeValueVO();
	}

	/**
	 * Create an instance of {@link ArrayOfAccessPolicyVO }
	 * 
	 */
	public ArrayOfAccessPolicyVO createArrayOfAccessPolicyVO() {
		return new ArrayOfAccessPolicyVO();
	}

	/**
	 * Create an instance of {@link AttributeVO }
	 * 
	 */
	public AttributeVO createAttributeVO() {
		return new AttributeVO();
	}

	/**
	 * Create an instance of {@link UserVO }
	 * 
	 */
	public UserVO createUserVO() {
		return new UserVO();
	}

	/**
	 * Create an instance of {@link ArrayOfAccountVO }
	 * 
	 */
	public ArrayOfAccountVO createArrayOfAccountVO() {
		return new ArrayOfAccountVO();
	}

	/**
	 * Create an instance of {@link ArrayOfAttributeVO }
	 * 
	 */
	public ArrayOfAttributeVO createArrayOfAttributeVO() {
		return new ArrayOfAttributeVO();
	}

	/**
	 * Create an instance of {@link RoleTypeVO }
	 * 
	 */
	public RoleTypeVO createRoleTypeVO() {
		return new RoleTypeVO();
	}

	/**
	 * Create an instance of {@link ArrayOfAuditExceptionVO }
	 * 
	 */
	public ArrayOfAuditExceptionVO createArrayOfAuditExceptionVO() {
		return new ArrayOfAuditExceptionVO();
	}

	/**
	 * Create an instance of {@link EndPointVO }
	 * 
	 */
	public EndPointVO createEndPointVO() {
		return new EndPointVO();
	}

	/**
	 * Create an instance of {@link RoleStatusVO }
	 * 
	 */
	public RoleStatusVO createRoleStatusVO() {
		return new RoleStatusVO();
	}

	/**
	 * Create an instance of {@link AttributesVO }
	 * 
	 */
	public AttributesVO createAttributesVO() {
		return new AttributesVO();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOComments(String value) {
		// The QName passed here must carry the same namespace and local name as the
		// @XmlElementDecl above it. If the two drifted apart, the element written out would not
		// match the one the context registered for this scope. A null value still yields a
		// wrapper, and JAXBElement reports a null value as nil. An absent field therefore means no
		// JAXBElement at all, not a wrapper holding null.
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = AttributeVO.class)
	public JAXBElement<Long> createAttributeVOId(Long value) {
		// The id element is typed Long in every scope that declares it. Passing null produces a
		// nil element rather than a zero.
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeName", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOAttributeName(String value) {
		return new JAXBElement<String>(_AttributeVOAttributeName_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AttributeValuesVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link AttributeValuesVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeValues", scope = AttributeVO.class)
	public JAXBElement<AttributeValuesVO> createAttributeVOAttributeValues(AttributeValuesVO value) {
		// Inside AttributeVO, "attributeValues" holds an AttributeValuesVO. Inside AccountVO, the
		// same local name holds an ArrayOfAttributeValueVO, which is allowed only because each
		// declaration is bound to a different scope class.
		return new JAXBElement<AttributeValuesVO>(_AttributeVOAttributeValues_QNAME, AttributeValuesVO.class,
				AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeLabel", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOAttributeLabel(String value) {
		return new JAXBElement<String>(_AttributeVOAttributeLabel_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AttributeVO.class)
	public JAXBElement<String> createAttributeVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AttributeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link UserVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link UserVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "user", scope = AccountVO.class)
	public JAXBElement<UserVO> createAccountVOUser(UserVO value) {
		// AccountVO nests a full UserVO under "user", so marshalling an account also writes the
		// whole user subtree.
		return new JAXBElement<UserVO>(_AccountVOUser_QNAME, UserVO.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAccessPolicyVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAccessPolicyVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "policies", scope = AccountVO.class)
	public JAXBElement<ArrayOfAccessPolicyVO> createAccountVOPolicies(ArrayOfAccessPolicyVO value) {
		return new JAXBElement<ArrayOfAccessPolicyVO>(_AccountVOPolicies_QNAME, ArrayOfAccessPolicyVO.class,
				AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = AccountVO.class)
	public JAXBElement<String> createAccountVOComments(String value) {
		// This reuses the AttributeVO "comments" QName. The scope argument AccountVO.class ties
		// the declaration to AccountVO.
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = AccountVO.class)
	public JAXBElement<String> createAccountVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = AccountVO.class)
	public JAXBElement<Long> createAccountVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = AccountVO.class)
	public JAXBElement<String> createAccountVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AttributesVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link AttributesVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributesVO", scope = AccountVO.class)
	public JAXBElement<AttributesVO> createAccountVOAttributesVO(AttributesVO value) {
		return new JAXBElement<AttributesVO>(_AccountVOAttributesVO_QNAME, AttributesVO.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAttributeValueVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAttributeValueVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeValues", scope = AccountVO.class)
	public JAXBElement<ArrayOfAttributeValueVO> createAccountVOAttributeValues(ArrayOfAttributeValueVO value) {
		// This creator shares its QName with createAttributeVOAttributeValues but declares a
		// different value type. Swapping either the type or the scope would make the two
		// declarations collide on the same element name and scope.
		return new JAXBElement<ArrayOfAttributeValueVO>(_AttributeVOAttributeValues_QNAME,
				ArrayOfAttributeValueVO.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link EndPointVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link EndPointVO
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "endPoint", scope = AccountVO.class)
	public JAXBElement<EndPointVO> createAccountVOEndPoint(EndPointVO value) {
		// The declared type is EndPointVO, so the value marshals as a nested endpoint structure,
		// not as a name string. AccessPolicyVO refers to its endpoint by name through
		// "endPointName" instead.
		return new JAXBElement<EndPointVO>(_AccountVOEndPoint_QNAME, EndPointVO.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = AccountVO.class)
	public JAXBElement<String> createAccountVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AccountVO.class)
	public JAXBElement<String> createAccountVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AccountVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "assignedTo", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVOAssignedTo(String value) {
		return new JAXBElement<String>(_AuditExceptionVOAssignedTo_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAttributeVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAttributeVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributes", scope = AuditExceptionVO.class)
	public JAXBElement<ArrayOfAttributeVO> createAuditExceptionVOAttributes(ArrayOfAttributeVO value) {
		// In AuditExceptionVO, "attributes" holds an ArrayOfAttributeVO directly, with no
		// AttributesVO wrapper. AccountVO and AccessPolicyVO reach their attributes through
		// "attributesVO" instead.
		return new JAXBElement<ArrayOfAttributeVO>(_AuditExceptionVOAttributes_QNAME, ArrayOfAttributeVO.class,
				AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = AuditExceptionVO.class)
	public JAXBElement<Long> createAuditExceptionVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfBusinessUnitVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfBusinessUnitVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "businessUnits", scope = AuditExceptionVO.class)
	public JAXBElement<ArrayOfBusinessUnitVO> createAuditExceptionVOBusinessUnits(ArrayOfBusinessUnitVO value) {
		return new JAXBElement<ArrayOfBusinessUnitVO>(_AuditExceptionVOBusinessUnits_QNAME,
				ArrayOfBusinessUnitVO.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAccountVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAccountVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "accounts", scope = AuditExceptionVO.class)
	public JAXBElement<ArrayOfAccountVO> createAuditExceptionVOAccounts(ArrayOfAccountVO value) {
		return new JAXBElement<ArrayOfAccountVO>(_AuditExceptionVOAccounts_QNAME, ArrayOfAccountVO.class,
				AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfRoleVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roles", scope = AuditExceptionVO.class)
	public JAXBElement<ArrayOfRoleVO> createAuditExceptionVORoles(ArrayOfRoleVO value) {
		// The "roles" QName is named after AuditExceptionVO but is also used by BusinessUnitVO
		// with the same ArrayOfRoleVO type.
		return new JAXBElement<ArrayOfRoleVO>(_AuditExceptionVORoles_QNAME, ArrayOfRoleVO.class, AuditExceptionVO.class,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AuditExceptionVO.class)
	public JAXBElement<String> createAuditExceptionVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AuditExceptionVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "hostName", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOHostName(String value) {
		return new JAXBElement<String>(_EndPointVOHostName_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "namespace", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVONamespace(String value) {
		return new JAXBElement<String>(_EndPointVONamespace_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = EndPointVO.class)
	public JAXBElement<Long> createEndPointVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "hostIP", scope = EndPointVO.class)
	public JAXBElement<String> createEndPointVOHostIP(String value) {
		return new JAXBElement<String>(_EndPointVOHostIP_QNAME, String.class, EndPointVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Object
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "value", scope = AttributeValueVO.class)
	public JAXBElement<Object> createAttributeValueVOValue(Object value) {
		// The declared type is Object, so the runtime class of the value decides how it is written
		// out. The receiving side has to handle whatever type arrives, since nothing here
		// restricts it.
		return new JAXBElement<Object>(_AttributeValueVOValue_QNAME, Object.class, AttributeValueVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Boolean
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "required", scope = AttributeValueVO.class)
	public JAXBElement<Boolean> createAttributeValueVORequired(Boolean value) {
		// This Boolean is a wrapper type. A null value becomes a nil element, which is distinct
		// from false.
		return new JAXBElement<Boolean>(_AttributeValueVORequired_QNAME, Boolean.class, AttributeValueVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "riskLevel", scope = AttributeValueVO.class)
	public JAXBElement<Long> createAttributeValueVORiskLevel(Long value) {
		// The "riskLevel" QName is named after AttributeValueVO but is also declared for
		// AccessPolicyVO as a Long.
		return new JAXBElement<Long>(_AttributeValueVORiskLevel_QNAME, Long.class, AttributeValueVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AttributeValueVO.class)
	public JAXBElement<String> createAttributeValueVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AttributeValueVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAttributeVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAttributeVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeVOs", scope = AttributesVO.class)
	public JAXBElement<ArrayOfAttributeVO> createAttributesVOAttributeVOs(ArrayOfAttributeVO value) {
		return new JAXBElement<ArrayOfAttributeVO>(_AttributesVOAttributeVOs_QNAME, ArrayOfAttributeVO.class,
				AttributesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleName", scope = RoleVO.class)
	public JAXBElement<String> createRoleVORoleName(String value) {
		return new JAXBElement<String>(_RoleVORoleName_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "technicalApprover", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOTechnicalApprover(String value) {
		return new JAXBElement<String>(_RoleVOTechnicalApprover_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link RoleTypeVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link RoleTypeVO
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleTypeVO", scope = RoleVO.class)
	public JAXBElement<RoleTypeVO> createRoleVORoleTypeVO(RoleTypeVO value) {
		return new JAXBElement<RoleTypeVO>(_RoleVORoleTypeVO_QNAME, RoleTypeVO.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfString }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "customProperties", scope = RoleVO.class)
	public JAXBElement<ArrayOfString> createRoleVOCustomProperties(ArrayOfString value) {
		// ArrayOfString comes from the service package, while every other value class here is in
		// the domain package. The element itself is still declared in the domain namespace.
		return new JAXBElement<ArrayOfString>(_RoleVOCustomProperties_QNAME, ArrayOfString.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "technicalApproverForUser", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOTechnicalApproverForUser(String value) {
		return new JAXBElement<String>(_RoleVOTechnicalApproverForUser_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfString }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleOwners", scope = RoleVO.class)
	public JAXBElement<ArrayOfString> createRoleVORoleOwners(ArrayOfString value) {
		return new JAXBElement<ArrayOfString>(_RoleVORoleOwners_QNAME, ArrayOfString.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link RoleStatusVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link RoleStatusVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleStatusVO", scope = RoleVO.class)
	public JAXBElement<RoleStatusVO> createRoleVORoleStatusVO(RoleStatusVO value) {
		return new JAXBElement<RoleStatusVO>(_RoleVORoleStatusVO_QNAME, RoleStatusVO.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleComments", scope = RoleVO.class)
	public JAXBElement<String> createRoleVORoleComments(String value) {
		return new JAXBElement<String>(_RoleVORoleComments_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "department", scope = RoleVO.class)
	public JAXBElement<String> createRoleVODepartment(String value) {
		return new JAXBElement<String>(_RoleVODepartment_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "jobCode", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOJobCode(String value) {
		return new JAXBElement<String>(_RoleVOJobCode_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "businessApprover", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOBusinessApprover(String value) {
		return new JAXBElement<String>(_RoleVOBusinessApprover_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = RoleVO.class)
	public JAXBElement<Long> createRoleVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "serviceDeskTicketNumber", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOServiceDeskTicketNumber(String value) {
		return new JAXBElement<String>(_RoleVOServiceDeskTicketNumber_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roleDescription", scope = RoleVO.class)
	public JAXBElement<String> createRoleVORoleDescription(String value) {
		return new JAXBElement<String>(_RoleVORoleDescription_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = RoleVO.class)
	public JAXBElement<String> createRoleVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "businessApproverForUser", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOBusinessApproverForUser(String value) {
		return new JAXBElement<String>(_RoleVOBusinessApproverForUser_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = RoleVO.class)
	public JAXBElement<String> createRoleVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, RoleVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = AccessPolicyVO.class)
	public JAXBElement<Long> createAccessPolicyVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AttributesVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link AttributesVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributesVO", scope = AccessPolicyVO.class)
	public JAXBElement<AttributesVO> createAccessPolicyVOAttributesVO(AttributesVO value) {
		// This reuses the "attributesVO" QName from AccountVO with the same AttributesVO type;
		// only the scope differs.
		return new JAXBElement<AttributesVO>(_AccountVOAttributesVO_QNAME, AttributesVO.class, AccessPolicyVO.class,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "riskLevel", scope = AccessPolicyVO.class)
	public JAXBElement<Long> createAccessPolicyVORiskLevel(Long value) {
		return new JAXBElement<Long>(_AttributeValueVORiskLevel_QNAME, Long.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "endPointName", scope = AccessPolicyVO.class)
	public JAXBElement<String> createAccessPolicyVOEndPointName(String value) {
		return new JAXBElement<String>(_AccessPolicyVOEndPointName_QNAME, String.class, AccessPolicyVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfString }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "customProperties", scope = UserVO.class)
	public JAXBElement<ArrayOfString> createUserVOCustomProperties(ArrayOfString value) {
		// UserVO shares "customProperties" with RoleVO. Both hold an ArrayOfString under the same
		// QName.
		return new JAXBElement<ArrayOfString>(_RoleVOCustomProperties_QNAME, ArrayOfString.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "primaryEmail", scope = UserVO.class)
	public JAXBElement<String> createUserVOPrimaryEmail(String value) {
		return new JAXBElement<String>(_UserVOPrimaryEmail_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "pager", scope = UserVO.class)
	public JAXBElement<String> createUserVOPager(String value) {
		return new JAXBElement<String>(_UserVOPager_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "employeeType", scope = UserVO.class)
	public JAXBElement<String> createUserVOEmployeeType(String value) {
		return new JAXBElement<String>(_UserVOEmployeeType_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "middleName", scope = UserVO.class)
	public JAXBElement<String> createUserVOMiddleName(String value) {
		return new JAXBElement<String>(_UserVOMiddleName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "countryOrRegion", scope = UserVO.class)
	public JAXBElement<String> createUserVOCountryOrRegion(String value) {
		return new JAXBElement<String>(_UserVOCountryOrRegion_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "lastName", scope = UserVO.class)
	public JAXBElement<String> createUserVOLastName(String value) {
		return new JAXBElement<String>(_UserVOLastName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "building", scope = UserVO.class)
	public JAXBElement<String> createUserVOBuilding(String value) {
		return new JAXBElement<String>(_UserVOBuilding_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "fax", scope = UserVO.class)
	public JAXBElement<String> createUserVOFax(String value) {
		return new JAXBElement<String>(_UserVOFax_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "zipOrPostalCode", scope = UserVO.class)
	public JAXBElement<String> createUserVOZipOrPostalCode(String value) {
		return new JAXBElement<String>(_UserVOZipOrPostalCode_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "businessApprover", scope = UserVO.class)
	public JAXBElement<String> createUserVOBusinessApprover(String value) {
		// UserVO reuses the RoleVO approver and ticket-number QNames as plain strings. These are
		// the same local names declared under a different scope.
		return new JAXBElement<String>(_RoleVOBusinessApprover_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "fullName", scope = UserVO.class)
	public JAXBElement<String> createUserVOFullName(String value) {
		return new JAXBElement<String>(_UserVOFullName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = UserVO.class)
	public JAXBElement<String> createUserVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = UserVO.class)
	public JAXBElement<String> createUserVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "mobile", scope = UserVO.class)
	public JAXBElement<String> createUserVOMobile(String value) {
		return new JAXBElement<String>(_UserVOMobile_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "extension", scope = UserVO.class)
	public JAXBElement<String> createUserVOExtension(String value) {
		return new JAXBElement<String>(_UserVOExtension_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = UserVO.class)
	public JAXBElement<String> createUserVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "technicalApprover", scope = UserVO.class)
	public JAXBElement<String> createUserVOTechnicalApprover(String value) {
		return new JAXBElement<String>(_RoleVOTechnicalApprover_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "userData", scope = UserVO.class)
	public JAXBElement<String> createUserVOUserData(String value) {
		return new JAXBElement<String>(_UserVOUserData_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "secondaryEmail", scope = UserVO.class)
	public JAXBElement<String> createUserVOSecondaryEmail(String value) {
		return new JAXBElement<String>(_UserVOSecondaryEmail_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "delegate", scope = UserVO.class)
	public JAXBElement<String> createUserVODelegate(String value) {
		return new JAXBElement<String>(_UserVODelegate_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "city", scope = UserVO.class)
	public JAXBElement<String> createUserVOCity(String value) {
		return new JAXBElement<String>(_UserVOCity_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "employeeId", scope = UserVO.class)
	public JAXBElement<String> createUserVOEmployeeId(String value) {
		return new JAXBElement<String>(_UserVOEmployeeId_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "phone", scope = UserVO.class)
	public JAXBElement<String> createUserVOPhone(String value) {
		return new JAXBElement<String>(_UserVOPhone_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "manager", scope = UserVO.class)
	public JAXBElement<String> createUserVOManager(String value) {
		return new JAXBElement<String>(_UserVOManager_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "location", scope = UserVO.class)
	public JAXBElement<String> createUserVOLocation(String value) {
		return new JAXBElement<String>(_UserVOLocation_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "department", scope = UserVO.class)
	public JAXBElement<String> createUserVODepartment(String value) {
		// Department is declared for both RoleVO and UserVO through the RoleVO-named constant.
		return new JAXBElement<String>(_RoleVODepartment_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "street", scope = UserVO.class)
	public JAXBElement<String> createUserVOStreet(String value) {
		return new JAXBElement<String>(_UserVOStreet_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "stateOrProvince", scope = UserVO.class)
	public JAXBElement<String> createUserVOStateOrProvince(String value) {
		return new JAXBElement<String>(_UserVOStateOrProvince_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "jobCodes", scope = UserVO.class)
	public JAXBElement<String> createUserVOJobCodes(String value) {
		// In UserVO, "jobCodes" is a single String, not a list. Any splitting of several codes
		// into one value is left to the callers.
		return new JAXBElement<String>(_UserVOJobCodes_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "firstName", scope = UserVO.class)
	public JAXBElement<String> createUserVOFirstName(String value) {
		return new JAXBElement<String>(_UserVOFirstName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = UserVO.class)
	public JAXBElement<Long> createUserVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "serviceDeskTicketNumber", scope = UserVO.class)
	public JAXBElement<String> createUserVOServiceDeskTicketNumber(String value) {
		return new JAXBElement<String>(_RoleVOServiceDeskTicketNumber_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "username", scope = UserVO.class)
	public JAXBElement<String> createUserVOUsername(String value) {
		return new JAXBElement<String>(_UserVOUsername_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "title", scope = UserVO.class)
	public JAXBElement<String> createUserVOTitle(String value) {
		return new JAXBElement<String>(_UserVOTitle_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "statusKey", scope = UserVO.class)
	public JAXBElement<Long> createUserVOStatusKey(Long value) {
		// The status key is a Long. A null value gives a nil element, not zero.
		return new JAXBElement<Long>(_UserVOStatusKey_QNAME, Long.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = UserVO.class)
	public JAXBElement<String> createUserVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "officeName", scope = UserVO.class)
	public JAXBElement<String> createUserVOOfficeName(String value) {
		return new JAXBElement<String>(_UserVOOfficeName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = UserVO.class)
	public JAXBElement<String> createUserVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, UserVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "owner", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOOwner(String value) {
		return new JAXBElement<String>(_BusinessUnitVOOwner_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "businessUnitManagers", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOBusinessUnitManagers(String value) {
		// "businessUnitManagers" is typed as one String even though the name is plural. Any list
		// encoding within that string is up to the callers.
		return new JAXBElement<String>(_BusinessUnitVOBusinessUnitManagers_QNAME, String.class, BusinessUnitVO.class,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = BusinessUnitVO.class)
	public JAXBElement<Long> createBusinessUnitVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUserVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfUserVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "users", scope = BusinessUnitVO.class)
	public JAXBElement<ArrayOfUserVO> createBusinessUnitVOUsers(ArrayOfUserVO value) {
		// BusinessUnitVO nests full UserVO entries through ArrayOfUserVO. A unit's users therefore
		// marshal as complete user structures.
		return new JAXBElement<ArrayOfUserVO>(_BusinessUnitVOUsers_QNAME, ArrayOfUserVO.class, BusinessUnitVO.class,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfRoleVO
	 * }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfRoleVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "roles", scope = BusinessUnitVO.class)
	public JAXBElement<ArrayOfRoleVO> createBusinessUnitVORoles(ArrayOfRoleVO value) {
		return new JAXBElement<ArrayOfRoleVO>(_AuditExceptionVORoles_QNAME, ArrayOfRoleVO.class, BusinessUnitVO.class,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = BusinessUnitVO.class)
	public JAXBElement<String> createBusinessUnitVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, BusinessUnitVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "comments", scope = AttributeValuesVO.class)
	public JAXBElement<String> createAttributeValuesVOComments(String value) {
		return new JAXBElement<String>(_AttributeVOComments_QNAME, String.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "updateUser", scope = AttributeValuesVO.class)
	public JAXBElement<String> createAttributeValuesVOUpdateUser(String value) {
		return new JAXBElement<String>(_AttributeVOUpdateUser_QNAME, String.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = AttributeValuesVO.class)
	public JAXBElement<Long> createAttributeValuesVOId(Long value) {
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "createUser", scope = AttributeValuesVO.class)
	public JAXBElement<String> createAttributeValuesVOCreateUser(String value) {
		return new JAXBElement<String>(_AttributeVOCreateUser_QNAME, String.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ArrayOfAttributeValueVO }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ArrayOfAttributeValueVO }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "attributeValueVOs", scope = AttributeValuesVO.class)
	public JAXBElement<ArrayOfAttributeValueVO> createAttributeValuesVOAttributeValueVOs(ArrayOfAttributeValueVO value) {
		// "attributeValueVOs" is the only element of AttributeValuesVO that holds the nested
		// values. It is distinct from "attributeValues", which is declared for AttributeVO and
		// AccountVO.
		return new JAXBElement<ArrayOfAttributeValueVO>(_AttributeValuesVOAttributeValueVOs_QNAME,
				ArrayOfAttributeValueVO.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = AttributeValuesVO.class)
	public JAXBElement<String> createAttributeValuesVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "name", scope = AttributeValuesVO.class)
	public JAXBElement<String> createAttributeValuesVOName(String value) {
		return new JAXBElement<String>(_AttributeVOName_QNAME, String.class, AttributeValuesVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "label", scope = RoleStatusVO.class)
	public JAXBElement<String> createRoleStatusVOLabel(String value) {
		return new JAXBElement<String>(_RoleStatusVOLabel_QNAME, String.class, RoleStatusVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "label", scope = RoleTypeVO.class)
	public JAXBElement<String> createRoleTypeVOLabel(String value) {
		// This uses the same QName as createRoleStatusVOLabel. Only the RoleTypeVO scope keeps the
		// two declarations apart.
		return new JAXBElement<String>(_RoleStatusVOLabel_QNAME, String.class, RoleTypeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Long
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "id", scope = RoleTypeVO.class)
	public JAXBElement<Long> createRoleTypeVOId(Long value) {
		// RoleTypeVO declares id, label and description only. Its id shares the common Long "id"
		// QName.
		return new JAXBElement<Long>(_AttributeVOId_QNAME, Long.class, RoleTypeVO.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link String
	 *         }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://domain.api.rbacx.vaau.com", name = "description", scope = RoleTypeVO.class)
	public JAXBElement<String> createRoleTypeVODescription(String value) {
		return new JAXBElement<String>(_AttributeVODescription_QNAME, String.class, RoleTypeVO.class, value);
	}

}
