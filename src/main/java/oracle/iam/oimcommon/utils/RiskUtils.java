package oracle.iam.oimcommon.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

public class RiskUtils {
	
    /**
     * The name of the class
     */
    private final static String CLASSNAME = RiskUtils.class.getName();
    
    private final static Logger logger = SuperLogger.getLogger();	
	
    /**
     * Looks up the risk level mapped to a value.
     *
     * @param value value to look up
     * @param valueRiskMap mapping of values to risk levels
     * @param defaultValue risk level used when the value has no mapping
     *
     * @return the mapped risk level, the default if unmapped, or null if no map is given
     */
    public static Integer findRisk(Integer value, Map<Integer, Integer> valueRiskMap, Integer defaultValue) {
        // A null map yields null even when a default is given. With a map, an unmapped value or a
        // null value yields defaultValue.
        Integer risk = null;
        
        if (valueRiskMap != null) {
            risk = valueRiskMap.get(value);
            if (risk == null) {
                risk = defaultValue;
            }
        }

        return risk;
    }
    
    /**
     * Converts a string representing a provisioning mechanism to an
     * Integer representation.
     *
     * @param provMechStr Provisioning mechanism as a string
     * @return Integer representation of the provisioning mechanism
     */
    public static Integer provMethToInteger(String provMechStr) {
        Integer provMechInt = RiskConstants.PROVISIONING_METHOD_UNKNOWN;

        // A null string maps to the unknown method without throwing.
        if (provMechStr == null) {
            return provMechInt;
        }
        
        // Matching ignores case, so "request" and "Request" both map to REQUEST. Unrecognised
        // strings stay unknown.
        String upperMechStr = provMechStr.toUpperCase();
        if ("RECONCILIATION".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_RECONCILATION;
        } else if ("DIRECT PROVISION".equals(upperMechStr) || "DIRECT".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_DIRECT_PROVISIONING;
        } else if ("REQUEST".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_REQUEST;
        } else if ("ACCESS POLICY".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_ACCESSPOLICY;
        } else if ("ACCESS POLICY VIA REQUEST".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_ACCESSPOLICY_VIA_REQUEST;
        } else if ("RULE-BASED ROLE-ASSIGNMENT".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_RULE;
        } else if ("AP HARVESTED".equals(upperMechStr)) {
            provMechInt = RiskConstants.PROVISIONING_METHOD_APHARVESTED;
        }

        return provMechInt;
    }
    
    /**
     * Converts an Integer representation of a provisioning mechanism to a 
     * string representation.
     * 
     * @param provisioningMethod Integer representation of the provisioning mechanism
     * @return string representation of the provisioning mechanism
     */
    public static String provMethToString(Integer provisioningMethod) {
        if (RiskConstants.PROVISIONING_METHOD_ACCESSPOLICY.equals(provisioningMethod)) {
            return "ACCESS POLICY";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_APPROVALWORKFLOW.equals(provisioningMethod)) {
            return "APPROVALWORKFLOW";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_APPROVALWORKFLOW_WITHSOD.equals(provisioningMethod)) {
            return "APPROVALWORKFLOW_WITHSOD";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_APPROVALWORKFLOW_WITHSODOVERRIDEN.equals(provisioningMethod)) {
            return "APPROVALWORKFLOW_WITHSODOVERRIDEN";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_DIRECT_PROVISIONING.equals(provisioningMethod)) {
            return "DIRECT PROVISION";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_RECONCILATION.equals(provisioningMethod)) {
            return "RECONCILIATION";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_REQUEST.equals(provisioningMethod)) {
            return "REQUEST";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_RULE.equals(provisioningMethod)) {
            return "RULE-BASED ROLE-ASSIGNMENT";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_ACCESSPOLICY_VIA_REQUEST.equals(provisioningMethod)) {
            return "ACCESS POLICY VIA REQUEST";
        }
        
        if (RiskConstants.PROVISIONING_METHOD_APHARVESTED.equals(provisioningMethod)) {
            return "AP HARVESTED";
        }
        
        // Null and any unlisted value both give "UNKNOWN".
        return "UNKNOWN";
    }    
    
    // Multiplier applied when comparing risk levels; -1 inverts
    // the natural integer ordering of the risk values
    private static int riskLevelOrder = -1;
    
    /**
     * Compares two integers indicating risk levels.
     * 
     * @param risk1 Integer representing a risk level
     * @param risk2 Integer representing a risk level
     * @return zero if the risk levels are equal, else the inverted result of
     * comparing the two integers (a positive integer if risk1 < risk2 and a
     * negative integer if risk1 > risk2). A negative value if only risk1 is null
     * and a positive value if only risk2 is null.
     */
    public static int compareRiskTo(Integer risk1, Integer risk2) {
        // Two null risks are equal, so null-only lists keep their order under a stable sort.
        if (risk1 == null && risk2 == null) {
            return 0;
        }
        
        if (risk1 != null && risk2 != null) {
            
            // Invert the natural ordering of the risk values
            return riskLevelOrder * risk1.compareTo(risk2);
        } else if (risk1 == null) {
            return -1;
        } else {
            return 1;
        }        
    }  
    
    /**
     * Compares two integer values.
     * 
     * @param value1
     * @param value2
     * @return Zero if the two values are equal or if both values
     * are null, a negative or positive integer if value 1 is less
     * than or greater than value 2. A negative value if value1 is null and 
     * a positive value if value2 is null.
     */
    public static int compareTo(Integer value1, Integer value2) {
        
        if (value1 == null && value2 == null) {
            return 0;
        }
        
        if (value1 != null && value2 != null) {
            return value1.compareTo(value2);
        } else if (value1 == null) {
            return -1;
        } else {
            return 1;
        }     
    }
    
    /**
     * Compares two Boolean values.
     * 
     * @param value1
     * @param value2
     * @return Zero if the two values are equal or if both values
     * are null, a negative or positive integer if value 1 is less
     * than or greater than value 2. A negative value if value1 is null and 
     * a positive value if value2 is null.
     */
    public static int compareTo(Boolean value1, Boolean value2) {
        
        if (value1 == null && value2 == null) {
            return 0;
        }
        
        if (value1 != null && value2 != null) {
            return value1.compareTo(value2);
        } else if (value1 == null) {
            return -1;
        } else {
            return 1;
        }  
    }
    
    /**
     * Converts an Integer representation of a risk level to a 
     * string representation.
     * 
     * @param riskLevel An Integer representation of a risk level
     * @return String representation of a risk level
     */
    public static String riskToString(Integer riskLevel) {
        if (RiskConstants.RISK_LEVEL_HIGH.equals(riskLevel)) {
            return "HIGH(" + riskLevel + ")";
        }
        
        if (RiskConstants.RISK_LEVEL_LOW.equals(riskLevel)) {
            return "LOW(" + riskLevel + ")";
        }
        
        if (RiskConstants.RISK_LEVEL_MEDIUM.equals(riskLevel)) {
            return "MEDIUM(" + riskLevel + ")";
        }
        
        return "UNKNOWN(" + riskLevel + ")";
    }    
    
    /**
     * Refreshes the last certification decision and its risk on every role grant, account and
     * account attribute value of the users. The risk update date is stamped only where either
     * value changed, so the find...ToUpdate methods pick up just those items.
     */
    public static void setLastCertificationDecisionsAndRisks(List<User> users, List<LastCertDecision> lastCertificationDecisions, RiskConfiguration riskConfig) {
        
        LastCertificationDecisionFinder finder = new LastCertificationDecisionFinder(lastCertificationDecisions);
        
        for (User user : users) {
            
            if (user.getRoleGrants() != null ) {
                for (RoleGrant roleGrant : user.getRoleGrants()) {
                    Integer decision = finder.findLastRoleCertificationDecision(roleGrant);
                    Integer lastCertRisk = findLastCertificationDecisionRisk(decision,  riskConfig);
                    
                    // Comparing against the stored values avoids touching the update date when the
                    // decision and its risk are unchanged.
                    if (!decision.equals(roleGrant.getLastCertificationDecision()) ||
                        !lastCertRisk.equals(roleGrant.getLastCertificationRisk())) {
                        
                        roleGrant.setLastCertificationDecision(decision);
                        roleGrant.setLastCertificationRisk(lastCertRisk);
                        roleGrant.setRiskUpdateDate(new Date());
                    }
                }
            }

            if (user.getAccounts() != null) {
                for (Account account : user.getAccounts()) {
                    Integer decision = finder.findLastCertificationDecision(user, account);
                    Integer lastCertRisk = findLastCertificationDecisionRisk(decision,  riskConfig);                    
                    
                    if (!decision.equals(account.getLastCertificationDecision()) ||
                        !lastCertRisk.equals(account.getLastCertificationRisk())) {     
                        account.setLastCertificationDecision(decision);
                        account.setLastCertificationRisk(lastCertRisk);
                        account.setRiskUpdateDate(new Date());
                    }
                    
                    // Accounts without attribute values still get their own decision set above
                    // before being skipped here.
                    if (account.getAttributeValues() == null) {
                        continue;
                    }
                    
                    // Each attribute value is looked up with its user and account, so a decision
                    // is scoped to that account's entitlement.
                    for (AccountAttributeValue accountAttributeValue : account.getAttributeValues()) {
                        Integer decision2 = finder.findLastCertificationDecision(user, account, accountAttributeValue);
                        Integer lastCertRisk2 = findLastCertificationDecisionRisk(decision2,  riskConfig);                        
                        
                        if (!decision2.equals(accountAttributeValue.getLastCertificationDecision()) ||
                            !lastCertRisk2.equals(accountAttributeValue.getLastCertificationRisk())) { 
                            
                            accountAttributeValue.setLastCertificationDecision(decision2);
                            accountAttributeValue.setLastCertificationRisk(lastCertRisk2);
                            accountAttributeValue.setRiskUpdateDate(new Date());
                        }
                    }
                }
            }
        }
    }    
    
    /**
     * Collects grants whose risk update date is after the cut-off. A grant with no date is stamped
     * now and always included. The cut-off must not be null once a dated grant is seen.
     */
    public static List<RoleGrant> findRoleGrantsToUpdate(List<User> users, Date cutOffDate) {
        
        List<RoleGrant> globalUserRoles = new ArrayList<RoleGrant>();
        
        for (User user : users) {
            if (user.getRoleGrants() != null) {
                for (RoleGrant roleGrant : user.getRoleGrants()) {
                    // Stamping the missing date here makes a later call with an earlier cut-off
                    // include this grant again.
                    if (roleGrant.getRiskUpdateDate() == null) {
                        roleGrant.setRiskUpdateDate(new Date());
                        globalUserRoles.add(roleGrant);
                    } else if (roleGrant.getRiskUpdateDate().after(cutOffDate)) {
                        globalUserRoles.add(roleGrant);
                    }
                }
            }
        }
        
        return globalUserRoles;
    }
    
    /**
     * Gives the highest configured SoD risk among the causes that name this entity, or -1 when
     * none match. entityType must not be null when matching causes are examined.
     */
    public static Integer computeSodRisk(String entityType, Long entityId, Long parentEntityId, List<PolicyViolationCause> pvcList, RiskConfiguration riskConfig) {
        final String METHODNAME = "computeSodRisk";
        logger.entering(CLASSNAME, METHODNAME);
        
        logger.fine(CLASSNAME + ":" + METHODNAME + "entityType: " + entityType + " entityId: " + entityId);
        logger.fine(CLASSNAME + ":" + METHODNAME + "pvcList.size: " + (pvcList == null ? 0 : pvcList.size()));
        
        // -1 means "no matching violation cause". Every configured SoD level above -1 replaces it,
        // so a configured level of 0 still gives a result that callers treat as no open violation
        // (they test sodRisk > 0).
        Integer sodRisk = -1;
        
        // With no positive entity id or no causes, the method returns -1 without reading
        // riskConfig, so riskConfig may be null on this path.
        if (entityId != null && entityId > 0 && pvcList != null && !pvcList.isEmpty()) {
            
            String entityIdStr = entityId.toString();
            // Parent ids are compared as text, so a null parent becomes "-1" to match causes whose
            // parent id is also absent.
            String parentEntityIdStr = parentEntityId == null ? "-1" : parentEntityId.toString();

            Integer activeRisk = riskConfig.getSodActiveViolationRiskLevel();
            Integer acceptedRisk = riskConfig.getSodAcceptedRiskLevel();
            Integer fixedRisk = riskConfig.getSodFixedManuallyRiskLevel();
            Integer remediatedRisk = riskConfig.getSodRemediationRequestedRiskLevel();
            
            for (PolicyViolationCause pvc : pvcList) {
                
                PolicyViolationCause.Status pvcStatus = pvc.getStatus();
                logger.fine(CLASSNAME + ":" + METHODNAME + "PVCEntityType: " + pvc.getRemediationEntityType() + " PVCEntityId: " + pvc.getRemediationEntityId() + " PVCStatus: " + pvcStatus + " PVCShortCause: " + pvc.getCause().getShortCause());
                // A cause counts only when type, id and parent id all match as strings. A missing
                // parent on either side is read as "-1", so a caller passing null for
                // parentEntityId matches only causes with no parent id.
                if (entityType.equals(pvc.getRemediationEntityType()) && 
                    entityIdStr.equals(pvc.getRemediationEntityId()) &&
                    parentEntityIdStr.equals(pvc.getRemediationEntityParentId() == null ? "-1" : pvc.getRemediationEntityParentId())) {
                        
                    // Each matching cause can only raise sodRisk, never lower it. For example, a
                    // RISK_ACCEPTED cause configured at 2 followed by an ACTIVE one at 3 gives 3.
                    // In the reverse order the result is also 3. Statuses not listed here leave
                    // sodRisk unchanged.
                    if (pvcStatus == PolicyViolationCause.Status.ACTIVE) {
                        if (sodRisk < activeRisk) {
                            sodRisk = activeRisk;
                        }
                    } else if (pvcStatus == PolicyViolationCause.Status.RISK_ACCEPTED) {
                        if (sodRisk < acceptedRisk) {
                            sodRisk = acceptedRisk;
                        }
                    } else if (pvcStatus == PolicyViolationCause.Status.MANUALLY_FIXED) {
                        if (sodRisk < fixedRisk) {
                            sodRisk = fixedRisk;
                        }
                    } else if (pvcStatus == PolicyViolationCause.Status.REMEDIATION_REQUESTED) {
                        if (sodRisk < remediatedRisk) {
                            sodRisk = remediatedRisk;
                        }
                    }
                    
                    // We don't need to keep looping if we already have
                    // the HIGH risk level
                    if (sodRisk == RiskConstants.RISK_LEVEL_HIGH) {
                        break;
                    }                    
                }
            }
            
            logger.exiting(CLASSNAME, METHODNAME, sodRisk);
            
            return sodRisk;
        }
        
        logger.exiting(CLASSNAME, METHODNAME, sodRisk);
        
        return sodRisk;        
    }
    
    /**
     * Finds the risk for a provisioning method based on a given
     * risk configuration.
     * 
     * @param provisioningMethod The provisioning method to get risk for
     * @param riskConfig Risk configuration for risk calculation
     * @return The provisioning method risk
     */
    public static Integer findProvisioningMethodRisk(Integer provisioningMethod, RiskConfiguration riskConfig) {
               
        // Start with the configured default provisioning method risk
        // level; known provisioning methods override it below
        Integer provMethRisk = riskConfig.getDefaultProvisioningMethodRiskLevel();
        
        if (provisioningMethod == null) {
            return provMethRisk;
        }
        
        if (RiskConstants.PROVISIONING_METHOD_RECONCILATION.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getReconcilationRiskLevel();
        } else if (RiskConstants.PROVISIONING_METHOD_DIRECT_PROVISIONING.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getDirectProvisioningRiskLevel();
        } else if (RiskConstants.PROVISIONING_METHOD_REQUEST.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getRequestProvisioningRiskLevel();
        } else if (RiskConstants.PROVISIONING_METHOD_ACCESSPOLICY.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getAccessPolicyProvisioningRiskLevel();
        } else if (RiskConstants.PROVISIONING_METHOD_RULE.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getRuleBasedProvisioningRiskLevel();
        } else if (RiskConstants.PROVISIONING_METHOD_APHARVESTED.equals(provisioningMethod)) {
            provMethRisk = riskConfig.getApHarvestedProvisioningRiskLevel();
        }
        
        return provMethRisk;
    }
    
    /**
     * Finds the risk for a last certification decision based on a
     * risk configuration.
     * 
     * @param lastCert The last certification decision of the object being certified.
     * @param riskConfig The risk configuration used to compute risk.
     * @return The risk of the last certification decision.
     */
    public static Integer findLastCertificationDecisionRisk(Integer lastCert, RiskConfiguration riskConfig) {
    
        // A null decision, and any status not listed, such as in progress, is scored like never
        // certified.
        if (lastCert != null) {
            if (CertificationConstants.STATUS_CERTIFIED.equals(lastCert)) {
                return riskConfig.getLastCertificationStatusCertified();
            } else if (CertificationConstants.STATUS_ABSTAIN.equals(lastCert)) {
                return riskConfig.getLastCertificationStatusAbstain();
            } else if (CertificationConstants.STATUS_EXCEPTION_ALLOWED.equals(lastCert)) {
                return riskConfig.getLastCertificationStatusExceptionAllowed();
            } else if (CertificationConstants.STATUS_REVOKED.equals(lastCert)) {
                return riskConfig.getLastCertificationStatusRevoked();
            } else if (CertificationConstants.STATUS_NEVER_ACTED_ON.equals(lastCert)) {
                return riskConfig.getLastCertificationStatusNeverCertified();
            }
        }
        
        return riskConfig.getLastCertificationStatusNeverCertified();
    }     
    
    /**
     * Finds the maximum value of a list of numbers. This will
     * simply return null if all the values are null.
     * 
     * @param values numbers to find max value for
     * @return null if all values are null
     */
    public static Integer max(Integer... values) {
        // Null entries are skipped. For example, max(null, 2, 5) gives 5, while max() or all nulls
        // give null.
        Integer max = null;
        
        for (Integer value : values) {
            if (value != null) {
                if (max == null || 
                    max.compareTo(value) < 0) {
                    max = value;
                }
            }
        }
        
        return max;
    }  
    
    /**
     * Labels are returned exactly as written, including the leading space on the certified and
     * abstain labels.
     */
    public static String lastCertDecToString(Integer lastCertificationDecision) {
        if (CertificationConstants.STATUS_CERTIFIED.equals(lastCertificationDecision)) {
            return " Certified";
        }
            
        if (CertificationConstants.STATUS_ABSTAIN.equals(lastCertificationDecision)) {
            return " Abstain";
        }
            
        if (CertificationConstants.STATUS_EXCEPTION_ALLOWED.equals(lastCertificationDecision)) {
            return "Exception Allowed";
        }
            
        if (CertificationConstants.STATUS_REVOKED.equals(lastCertificationDecision)) {
            return "Revoked";
        }

        if (CertificationConstants.STATUS_IN_PROGRESS.equals(lastCertificationDecision)) {
            return "In Progress";
        }
        
        if (CertificationConstants.STATUS_NEVER_ACTED_ON.equals(lastCertificationDecision)) {
            return "Never Acted On";
        }
        
        return "Unknown";
    }

    /**
     * Finds updated accounts in a list of users according to 
     * a cutoff date provided.
     * 
     * @param users A list of users to search accounts in
     * @param cutOffDate accounts whose risk update date is after this date are returned
     * @return A list updated accounts
     */
    public static List<Account> findAccountsToUpdate(List<User> users, Date cutOffDate) {
       
        logger.finest("RiskUtils.findAccountsToUpdate Start findAccountsToUpdate for users :" + users);
        logger.finest("RiskUtils.findAccountsToUpdate CutOffDate :" + cutOffDate);
        
        List<Account> accounts = new ArrayList<Account>();
        
        for (User user : users) {
            logger.finest("RiskUtils.findAccountsToUpdate User : " + user);
            if (user.getAccounts() == null) {
                continue;
            }
            
            for (Account account : user.getAccounts()) {
                logger.finest("RiskUtils.findAccountsToUpdate Account : " + account);
                logger.finest("RiskUtils.findAccountsToUpdate account.getRiskUpdateDate() : " + account.getRiskUpdateDate());
                // An account with no date is stamped with the current time and included, so it is
                // picked up on this run and by later runs whose cut-off is earlier.
                if (account.getRiskUpdateDate() == null) {
                    account.setRiskUpdateDate(new Date());
                    accounts.add(account);
                    logger.finest("RiskUtils.findAccountsToUpdate Added account : " + account);
                } else if (account.getRiskUpdateDate().after(cutOffDate)) {
                    accounts.add(account);
                    logger.finest("RiskUtils.findAccountsToUpdate Added account : " + account);
                }
            }
        }
        
        logger.finest("RiskUtils.findAccountsToUpdate End findAccountsToUpdate :" + accounts);
        
        return accounts;
    }
    
    /**
     * Finds updated account attribute values in a list of 
     * users according to a cutoff date provided.
     * 
     * @param users A list of users to search accounts in
     * @param cutOffDate values whose risk update date is after this date are returned
     * @return A list updated account attribute values
     */    
    public static List<AccountAttributeValue> findAccountsAttributeValuesToUpdate(List<User> users, Date cutOffDate) {
      
        logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate Start findAccountsAttributeValuesToUpdate for users :" + users);
        logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate CutOffDate :" + cutOffDate);
        
        List<AccountAttributeValue> acctAttValues = new ArrayList<AccountAttributeValue>();
        
        for (User user : users) {
            logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate User : " + user);
            List<Account> accounts = user.getAccounts();
            if (accounts == null) {
                continue;
            }
            
            for (Account account : accounts) {
                logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate Account : " + account);
                if (account.getAttributeValues() == null) {
                    continue;
                }
                
                for (AccountAttributeValue actAttrVal : account.getAttributeValues()) {
                    
                    logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate actAttrVal.getRiskUpdateDate : " + actAttrVal.getRiskUpdateDate());
                    
                    // Add values whose risk update date is not set (setting
                    // it now) or lies after the cutoff date
                    if (actAttrVal.getRiskUpdateDate() == null) {
                        actAttrVal.setRiskUpdateDate(new Date());
                        acctAttValues.add(actAttrVal);
                        logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate Added actAttrVal : " + actAttrVal);
                    } else if (actAttrVal.getRiskUpdateDate().after(cutOffDate)) {
                        acctAttValues.add(actAttrVal);
                        logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate Added actAttrVal : " + actAttrVal);
                    }
                    
                }
            }
        }
        
        logger.finest("RiskUtils.findAccountsAttributeValuesToUpdate End findAccountsAttributeValuesToUpdate :" + acctAttValues);
        return acctAttValues;
    }   
    
    /**
     * Finds all of the distinct role IDs of the given users. This will include
     * the roles of the role grants and the roles assigned to the users.
     * 
     * @param users IT Resource users.
     * @return distinct role IDs of the users.
     */
    public static List<Long> findAllRoleIds(List<User> users) {
        
        logger.finest("RiskUtils.findAllRoleIds Start findAllRoleIds for Users :" + users);
        
        // A set removes role ids shared between grants and direct roles. The result list has no
        // defined order, and a null id is kept as one entry.
        Set<Long> roleIds = new HashSet<Long>();
        for (User user : users) {
            if (user.getRoleGrants() != null) {
                for (RoleGrant roleGrant : user.getRoleGrants()) {
                    roleIds.add(roleGrant.getRoleId());
                }
            }
            
            if (user.getRoles() != null) {
                for (Role role : user.getRoles()) {
                    roleIds.add(role.getId());
                }
            }   
        }
        
        logger.finest("RiskUtils.findAllRoleIds End findAllRoleIds :" + roleIds);

        return new ArrayList<Long>(roleIds);        
    }   
    
    /**
     * Sets the role risks for all role grants of the given users.
     * 
     * @param users IT Resource users.
     * @param rolesFromCatalog Catalogs to get risks for.
     * @param userIdPVCMap policy violation causes keyed by user id
     * @param riskConfig Risk configuration for risk calculation.
     */
    public static void setRoleGrantRisks(List<User> users, 
                                         List<Catalog> rolesFromCatalog,
                                         Map<Long, List<PolicyViolationCause>> userIdPVCMap,
                                         RiskConfiguration riskConfig) {
        final String METHODNAME = "setRoleGrantRisks";
        logger.entering(CLASSNAME, METHODNAME);
        
        logger.finest("RiskUtils.setRoleGrantRisks setRoleGrantRisks");
        // A null user list is a no-op. An empty catalog list is allowed and makes every grant fall
        // back to the default role risk.
        if (users == null) {
            return;
        }
            
        Map<Long, Catalog> catalogMap = createCatalogMap(rolesFromCatalog);
        
        logger.finest("RiskUtils.setRoleGrantRisks CatalogMap:" + catalogMap);
        
        for (User user : users) {
            
            logger.finest("RiskUtils.setRoleGrantRisks User:" + user);
            if (user.getRoleGrants() == null) {
                continue;
            }
            
            // Users with no entry in the map get a null list, which computeSodRisk turns into -1.
            // userIdPVCMap itself must not be null.
            List<PolicyViolationCause> pvcList = userIdPVCMap.get(user.getId());
            logger.finest(CLASSNAME + ":" + METHODNAME + "pvcList from userIdPVCMap. UserId: " + user.getId() + " pvcList.size: " + (pvcList == null ? 0 : pvcList.size()));
            
            for (RoleGrant roleGrant : user.getRoleGrants()) {
                
                logger.finest("RiskUtils.setRoleGrantRisks roleGrant:" + roleGrant);
                
                // Role grants are matched to catalog entries by role id, which createCatalogMap
                // takes from the catalog entity key.
                Catalog roleFromCatalog = catalogMap.get(roleGrant.getRoleId());
                logger.finest("RiskUtils.setRoleGrantRisks RoleFromCatalog:" + roleFromCatalog);    
                Integer itemRisk = null;
                if (roleFromCatalog != null) {
                    itemRisk = roleFromCatalog.getItemRisk();
                }
                
                // Take the order below, do not change it, we need to apply 
                // risk level priority first catalog risk, if catalog 
                // risk is not found then get the risk from
                // configuration.  The user would only override the 
                // configuration, but not the catalog value
                if (itemRisk == null) {
                    itemRisk = riskConfig.getDefaultRoleRiskLevel();
                }
                
                // We should not get into this condition, but 
                // we can never be 100% sure what is going to
                // happen, so this is only here as a safety check
                if (itemRisk == null) {
                    itemRisk = RiskConstants.RISK_LEVEL_MEDIUM;
                }
                
                logger.finest("RiskUtils.setRoleGrantRisks itemRisk:" + itemRisk);                    
                
                // findProvisioningMethodRisk needs riskConfig to be non-null even when the method
                // is null.
                Integer provMechRisk = findProvisioningMethodRisk(
                    roleGrant.getProvisioningMethod(), riskConfig);
                
                logger.finest("RiskUtils.setRoleGrantRisks provMechRisk:" + provMechRisk);        
                
                // Role and account causes are matched with a null parent, which only matches
                // causes that carry no parent id.
                Integer sodRisk = computeSodRisk("Role", roleGrant.getRoleId(), null, pvcList, riskConfig);            

                // Any SoD risk above zero marks the grant as having an open SoD violation. The
                // value -1 from computeSodRisk, meaning no match, leaves the flag false.
                Boolean hasSodViolationCause = Boolean.FALSE;
                if (sodRisk > 0) {
                    hasSodViolationCause = Boolean.TRUE;
                }
                
                // No need to save if nothing is changed
                if (!itemRisk.equals(roleGrant.getItemRisk()) || 
                    !provMechRisk.equals(roleGrant.getProvisioningMethodRisk()) ||
                    !sodRisk.equals(roleGrant.getSodRisk()) ||
                    !hasSodViolationCause.equals(roleGrant.isOpenSod())) {
                    
                    roleGrant.setItemRisk(itemRisk);
                    roleGrant.setProvisioningMethodRisk(provMechRisk);
                    roleGrant.setSodRisk(sodRisk);
                    roleGrant.setOpenSod(hasSodViolationCause);
                    
                    roleGrant.setRiskUpdateDate(new Date());
                    logger.finest("RiskUtils.setRoleGrantRisks RoleGrant Risk set to - ItemRisk : " + itemRisk + ", ProvisioningMethodRisk : " + provMechRisk);
                }                
            }
        }
        
        logger.exiting(CLASSNAME, METHODNAME);
    }   
    
    /**
     * Sets the account risks for all accounts of the given users.
     * 
     * @param users IT Resource users.
     * @param catalogs Catalog to get risks for.
     * @param userIdPVCMap policy violation causes keyed by user id
     * @param riskConfig Risk configuration for risk calculation.
     */
    public static void setAccountRisks(List<User> users, 
                                       List<Catalog> catalogs,
                                       Map<Long, List<PolicyViolationCause>> userIdPVCMap,
                                       RiskConfiguration riskConfig) {
        logger.finest("RiskUtils.setAccountRisks Start setAccountRisks");
        
        // A null user list returns before the catalog map is built.
        if (users == null) {
            return;
        }    

        Map<Long, Catalog> catalogMap = createCatalogMap(catalogs);
        
        for (User user : users) {
            
            logger.finest("RiskUtils.setAccountRisks User:" + user);
            if (user.getAccounts() == null) {
                continue;
            }
            
            List<PolicyViolationCause> pvcList = userIdPVCMap.get(user.getId());
            
            for (Account account : user.getAccounts()) {
                
                logger.finest("RiskUtils.setAccountRisks Account:" + account);
                // Accounts are matched to catalog entries by application instance id, which is the
                // catalog entity key.
                Catalog acctFromCatalog = catalogMap.get(account.getAppInstanceId());
                logger.finest("RiskUtils.setAccountRisks AcctFromCatalog:" + acctFromCatalog);
                Integer itemRisk = null;
                if (acctFromCatalog != null) {
                    itemRisk = acctFromCatalog.getItemRisk();
                }

                // Take the order below, do not change it, we need to apply 
                // risk level priority first catalog risk, if catalog 
                // risk is not found then get the risk from
                // configuration.  The user would only override the 
                // configuration, but not the catalog value
                if (itemRisk == null) {
                    itemRisk = riskConfig.getDefaultApplicationInstanceRiskLevel();
                }
                
                // We should not get into this condition, but 
                // we can never be 100% sure what is going to
                // happen, so this is only here as a safety check
                if (itemRisk == null) {
                    itemRisk = RiskConstants.RISK_LEVEL_MEDIUM;
                }
                
                logger.finest("RiskUtils.setAccountRisks itemRisk:" + itemRisk);    
                
                Integer provMechRisk = findProvisioningMethodRisk(
                    account.getProvisioningMethod(), riskConfig);
                
                logger.finest("RiskUtils.setAccountRisks provMechRisk:" + provMechRisk);  
                
                Integer sodRisk = computeSodRisk("Account", account.getId(), null, pvcList, riskConfig);            

                Boolean hasSodViolationCause = Boolean.FALSE;
                if (sodRisk > 0) {
                    hasSodViolationCause = Boolean.TRUE;
                }
                
                // No need to save if nothing is changed
                if (!itemRisk.equals(account.getItemRisk()) || 
                    !provMechRisk.equals(account.getProvisioningMethodRisk()) ||
                    !sodRisk.equals(account.getSodRisk()) ||
                    !hasSodViolationCause.equals(account.getOpenSod())) {
                    
                    account.setItemRisk(itemRisk);
                    account.setProvisioningMethodRisk(provMechRisk);
                    account.setSodRisk(sodRisk);
                    account.setOpenSod(hasSodViolationCause);
                    account.setRiskUpdateDate(new Date());
                    logger.finest("RiskUtils.setAccountRisks Account Risk set to - ItemRisk : " + itemRisk + ", ProvisioningMethodRisk : " + provMechRisk);
                }
            }
        }
        logger.finest("RiskUtils.setAccountRisks End setAccountRisks");
    }   
    
    /**
     * Sets the entitlement assignment risks for all account attribute
     * values of the given users.
     * 
     * @param users IT Resource users.
     * @param userIdPVCMap policy violation causes keyed by user id
     * @param riskConfig Risk configuration for risk calculation.
     */
    public static void setEntitlementAssignmentRisks(List<User> users,
                                                     Map<Long, List<PolicyViolationCause>> userIdPVCMap,
                                                     RiskConfiguration riskConfig) {
        logger.finest("RiskUtils.setEntitlementAssignmentRisks Start setEntitlementAssignmentRisks");
        
        // A null user list returns without touching userIdPVCMap or riskConfig.
        if (users == null) {
            return;
        }            
        
        for (User user : users) {
            logger.finest("RiskUtils.setEntitlementAssignmentRisks User:" + user);
            if (user.getAccounts() == null) {
                continue;
            }        
            
            List<PolicyViolationCause> pvcList = userIdPVCMap.get(user.getId());
            
            for (Account account : user.getAccounts()) {
                logger.finest("RiskUtils.setEntitlementAssignmentRisks Account:" + account);
                if (account.getAttributeValues() == null) {
                    continue;
                }
                
                for (AccountAttributeValue entAssign : account.getAttributeValues()) {
                    
                    logger.finest("RiskUtils.setEntitlementAssignmentRisks EntAssign:" + entAssign);
                    // Entitlement risk comes from the catalog attached to the value itself rather
                    // than from a catalog list passed in.
                    Catalog entDefnFromCatalog = entAssign.getCatalog();
                    Integer itemRisk = null;
                    if (entDefnFromCatalog != null) {
                        itemRisk = entDefnFromCatalog.getItemRisk();
                    }
                    
                    // Take the order below, do not change it, we need to apply 
                    // risk level priority first catalog risk, if catalog 
                    // risk is not found then get the risk from
                    // configuration.  The user would only override the 
                    // configuration, but not the catalog value
                    if (itemRisk == null) {
                        itemRisk = riskConfig.getDefaultEntitlementDefinitionRiskLevel();
                    }
                    
                    // We should not get into this condition, but 
                    // we can never be 100% sure what is going to
                    // happen, so this is only here as a safety check
                    if (itemRisk == null) {
                        itemRisk = RiskConstants.RISK_LEVEL_MEDIUM;
                    }
                    
                    logger.finest("RiskUtils.setEntitlementAssignmentRisks itemRisk:" + itemRisk);
                    
                    Integer provMechRisk = findProvisioningMethodRisk(
                        entAssign.getProvisioningMethod(), riskConfig);

                    logger.finest("RiskUtils.setEntitlementAssignmentRisks provMechRisk:" + provMechRisk);  
                    
                    // Entitlement matches are scoped by the owning account id as parent, so the
                    // same attribute value on two accounts is scored separately.
                    Integer sodRisk = computeSodRisk("Entitlement", entAssign.getAttributeValueId(), entAssign.getAccountId(), pvcList, riskConfig);            

                    Boolean hasSodViolationCause = Boolean.FALSE;
                    if (sodRisk > 0) {
                        hasSodViolationCause = Boolean.TRUE;
                    }
                    
                    // No need to save if nothing is changed
                    if (!itemRisk.equals(entAssign.getItemRisk()) || 
                        !provMechRisk.equals(entAssign.getProvisioningMethodRisk()) ||
                        !sodRisk.equals(entAssign.getSodRisk()) ||
                        !hasSodViolationCause.equals(entAssign.isOpenSodViolations())) {
                        
                        entAssign.setItemRisk(itemRisk);
                        entAssign.setProvisioningMethodRisk(provMechRisk);
                        entAssign.setSodRisk(sodRisk);
                        entAssign.setOpenSodViolations(hasSodViolationCause);
                        entAssign.setRiskUpdateDate(new Date());
                        logger.finest("RiskUtils.setEntitlementAssignmentRisks EntitlementAssign Risk set to - ItemRisk : " + itemRisk + ", ProvisioningMethodRisk : " + provMechRisk);
                    }                
                }
            }
        }
        logger.finest("RiskUtils.setEntitlementAssignmentRisks End setEntitlementAssignmentRisks");
    }   

    /**
     * Creates a catalog map keyed off the catalog key.
     * 
     * @param catalogs Catalog to place into a map.
     * @return catalog map whose key is the catalog key.
     */
    private static Map<Long, Catalog> createCatalogMap(List<Catalog> catalogs) {
        Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();

        if (catalogs != null ) {
            for (Catalog catalog : catalogs) { 
                // Entity keys must be numeric strings, or parseLong throws. If two catalogs share
                // a key, the later one in the list replaces the earlier one.
                catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);    
            }
        }
        
        return catalogMap;
    }

    /**
     * Finds the distinct application instance IDs of the users' accounts.
     * 
     * @param users users whose accounts are searched
     * @return distinct non-null application instance IDs
     */
    public static List<Long> findAllAppInstanceIds(List<User> users) {
        logger.finest("RiskUtils.findAllAppInstanceIds Start findAllAppInstanceIds");
        // Null application instance ids are left out, and duplicates across accounts collapse into
        // a single entry. The order is not defined.
        Set<Long> appInstanceIds = new HashSet<Long>();
        if (users != null) {
        
            for (User user : users) {
                logger.finest("RiskUtils.findAllAppInstanceIds User:" + user);
                if (user.getAccounts() != null) {
                    for (Account account : user.getAccounts()) {
                        logger.finest("RiskUtils.findAllAppInstanceIds Account:" + account);
                        if (account.getAppInstanceId() != null) {
                            appInstanceIds.add(account.getAppInstanceId());
                        }
                    }
                }
            }
        }
        logger.finest("RiskUtils.findAllAppInstanceIds End findAllAppInstanceIds : " + appInstanceIds);
        return new ArrayList<Long>(appInstanceIds);
    }   
}
