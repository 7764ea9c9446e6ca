/*
 * Propagates a user modification outside reconciliation, as a pre-process step, to the user's
 * LDAPUser entry. isApplicable admits the handler only when the inherited check passes and the
 * context is not RECON, the one context the post-process handler in this package accepts.
 * modifyUser converts the request values into LDAP forms and overlays them on the stored User
 * attributes to build the LDAPContainer and the date-derived status. It then modifies the LDAPUser
 * entry addressed by the user's LDAP GUID. updateUserDN records a new DN only in the orchestration
 * parameters.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

public class UserModifyLDAPPreProcessHandler extends UserModifyLDAPHandler
                                             implements PreProcessHandler,
                                                        ConditionalEventHandler {    
    public UserModifyLDAPPreProcessHandler() {
    }

    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        boolean isEventHandlerApplicable = super.isApplicable(orchestration);
        if (!isEventHandlerApplicable) {
            return false;
        }
        if ( (ContextManager.getContextType() != null) && (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the modified LDAPUser entity, or null when the request names none of the LDAPUser
     * attributes; the event fails when the user has no LDAP GUID or its GUID has no LDAP entry.
     */
    public Entity modifyUser(String entityId,
                             AbstractGenericOrchestration orchestration,
                             HashMap<String, Serializable> orchParams) throws Exception {

        final String METHOD_NAME = "modifyUser";       
        
        EntityManager mgr =
            Platform.getService(EntityManager.class);
        
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        // params is a copy with ContextAware values unwrapped, while the key checks below still
        // run against orchParams.
        HashMap<String, Object> params = new HashMap<String, Object>();

        // if the params contain contextAware values, pick the actual object values out first
        if (orchParams != null) {
            for (String key : orchParams.keySet()) {
                Object value = orchParams.get(key);
                if (value instanceof ContextAware) {
                    value = ((ContextAware)value).getObjectValue();
                }
                params.put(key, value);
            }
        }

        Entity ldapEntity = null;

        boolean processEnableFlag = false;
        Date startDate = null;
        Date endDate = null;

        EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
        Set<String> entAttrs = entity.getAttributeNames();

        Iterator<String> attrIter = entAttrs.iterator();
        while (attrIter.hasNext()) {
            String entAttr = attrIter.next();

            // The DN and GUID are never copied from the request, and LDAPUser attributes that the
            // request does not name are skipped.
            if ((!entAttr.equals("LDAP DN")) &&
                (!entAttr.equals("LDAP GUID")) &&
                (orchParams.containsKey(entAttr))) {
                // Return attribute is not DN or GUID and
                // attribute is actually present in orchestration request parameters
                Object value = params.get(entAttr);

                if (entAttr.equals("usr_manager_key")) {
                    // Manager needs to be handled separately as it's a pointer to
                    // User entity elsewhere in OIM
                    Set<String> retAttr = new HashSet<String>();
                    retAttr.add("LDAP DN");
                    // A manager key becomes the manager's LDAP DN; an unknown key is left out
                    // without any log, and a null key is sent as null.
                    if (value != null) {
                        Entity userEntity =
                            mgr.findEntity("User", value.toString(), retAttr);
                        if (userEntity != null) {
                            String managerDN =
                                (String)userEntity.getAttribute("LDAP DN");
                            attrs.put("usr_manager_key",
                                      managerDN);
                        }
                    } else {
                        attrs.put("usr_manager_key",
                                  null);
                    }
                } else if (!entAttr.equals("usr_locked") &&
                           !entAttr.equals("User Status")) {
                    // Lock state and status are not copied directly;
                    // start and end dates also drive the "User Status" computed below
                    if (entAttr.equals("Start Date")) {
                        processEnableFlag = true;
                        startDate = (Date)value;
                    }
                    if (entAttr.equals("End Date")) {
                        processEnableFlag = true;
                        endDate = (Date)value;
                    }
                    if (value instanceof ContextAware) {
                        attrs.put(entAttr,
                                  ((ContextAware)value).getObjectValue());
                    } else {
                        // Booleans are sent as the strings "1" and "0" and Integers are widened to
                        // Long; for example true becomes "1" and Integer 5 becomes 5L.
                        if (value instanceof Boolean) {
                            if (((Boolean)value).booleanValue() == true) {
                                value = "1";
                            } else {
                                value = "0";
                            }
                        }
                        if (value instanceof Integer) {
                            value = Long.parseLong(value.toString());
                        }
                        attrs.put(entAttr, value);
                    }
                }
            }
        }

        // Read the user entity to get the LDAP GUID and the user's attributes
        EntityDefinition eDef = mgr.getEntityDefinition("User");
        Entity usrEntity =
            mgr.findEntity("User", entityId, eDef.getAttributeNames());

        HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
        for (String attrName : eDef.getAttributeNames()) {
            usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
        }

        // Without an LDAP GUID the event fails and the error names the user login, whether or not
        // the request changed anything.
        if (usrEntity.getAttribute("LDAP GUID") !=
            null) {
            String ldapGuid =
                usrEntity.getAttribute("LDAP GUID").toString();

            // Empty attrs means the request touched no LDAPUser attribute, so no LDAP call is made
            // and null is returned.
            if (!attrs.isEmpty()) {

                // The request's converted values overwrite the stored ones, so the container and
                // the status see the new values; a request with only a new Start Date gives a
                // status from that date and the stored End Date. The manager entry here holds the
                // DN, not the key.
                usrAttrs.putAll(attrs);

                LDAPContainer container =
                    new LDAPContainer(LDAPContainer.Type.USER, usrAttrs);
                attrs.put("container", container);
                
                // In an MT friendly environment, tenant attributes and the user login are not changed
                if (Utils.isMTFriendly()) {
                    // These keys are removed after the container was built, so the container still
                    // carries them.
                    attrs.remove(UserManagerConstants.AttributeName.TENANT_NAME.getId());
                    attrs.remove(UserManagerConstants.AttributeName.TENANT_ID.getId());
                    attrs.remove(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                }
                

                // Unlike the post-process handler, the status is sent whenever a date was in the
                // request, without comparing it to the current LDAP value.
                if (processEnableFlag) {
                    // Set the enableFlag based on start and end dates
                    attrs.put("User Status",
                              LDAPUserHandlerUtil.computeEnableFlag((Date)usrAttrs.get("Start Date"),
                                                                    (Date)usrAttrs.get("End Date")));
                }

                // A GUID with no LDAP entry fails the event, and the error names the user's DN.
                if (LDAPUserHandlerUtil.doesUserExistInLDAP(ldapGuid)) {
                    ldapEntity =
                            mgr.modifyEntity("LDAPUser", ldapGuid, attrs);
                } else {
                    String userDN =
                        (String)usrEntity.getAttribute("LDAP DN");
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010053", new Object[] {userDN}); 
                }
            }
            return ldapEntity;
        } else {
            String userID =
                (String)usrEntity.getAttribute("User Login");
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010059", new Object[] {userID});
        }
    }

    public EventResult updateUserDN(AbstractGenericOrchestration orch,
                                    String entityId, String dn) {

        // Only the orchestration parameters get the new DN;
        // the user entity is not modified here.
        HashMap<String, Serializable> orchParams = orch.getParameters();
        orchParams.put("LDAP DN", dn);

        EventResult result = new EventResult();
        return result;
    }

    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
        super.compensate(processId, eventId, orchestration);
    }
}
