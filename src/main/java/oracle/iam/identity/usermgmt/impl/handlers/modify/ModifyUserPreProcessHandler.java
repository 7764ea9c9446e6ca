package oracle.iam.identity.usermgmt.impl.handlers.modify;

import com.thortech.xl.crypto.tcCryptoUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * <p>This implementation of EntityPreProcessHandler sets the user state to
 * disabled until start date as per the user's start date attribute.</p>
 * <p>There are two kinds of event pre processing handlers to support all types
 * operation this is definitive pre process handler for single event
 * </p>
 */

public class ModifyUserPreProcessHandler extends UserPreProcessHandler {

    /**
     * <p> Modify validation and processing happens by this method</p>
     * <p>This method do required work in such as validation or processing data
     * before user modification call to connector layer.</p>
     *
     * <p>Validates modify data and encrypts the attributes which are customize
     * and set encryption property as ENCRYPT</p>
     *
     * @param processId <code>long</code> process Identifier(Optional)
     * @param eventId <code>long</code> event Identifier(Optional)
     * @param orchestration <code>{@link oracle.iam.platform.kernel.vo.Orchestration}
     *     </code> orchestration data
     * @return <code>{@link oracle.iam.platform.kernel.vo.EventResult}</code> event result for single event
     * operation.
     *
     * For more details refer @see <code>EventResult</code>
     */

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        // Only MODIFY operations are normalized; any other operation falls straight through to
        // logging and an empty result.
        final String METHOD_NAME = "execute";
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        final OrchestrationTarget target = orchestration.getTarget();
        final String operation = orchestration.getOperation();
        target.getType();
        final String entityId = target.getEntityId();
        String tenantName = null;
        if (operation.equals(UserManagerConstants.Operations.MODIFY.toString())) {
            super.execute(processId, eventId, orchestration);
            Map<String, Object> params = new HashMap<String, Object>();
            if (contextParams != null) {
                for (String name : contextParams.keySet()) {

                    Serializable value = contextParams.get(name);

                    // unwrap context-aware values
                    if (value instanceof ContextAware) {
                        // Values are unwrapped and trimmed, then written back to the
                        // orchestration, so later handlers see the plain, trimmed value.
                        value = (Serializable) ((ContextAware) value).getObjectValue();
                    }

                    // if the value is String, trim the value
                    if (value instanceof String) {
                        value = ((String) value).trim();
                    }

                    // if the value is Map<lang, Object>, trim the value for each key
                    // value can continue to be null, so no change needs to be made
                    if (value instanceof Map) {
                        final Map myVal = (Map) value;
                        for (final Object key : myVal.keySet()) {
                            final Object mlsVal = myVal.get(key);
                            if (mlsVal != null && mlsVal instanceof String) {
                                // if value is empty after trim, replace it with null
                                if (!"".equals(((String) mlsVal).trim())) {
                                    myVal.put(key, ((String) mlsVal).trim());
                                } else {
                                    // empty string is null, replace it
                                    myVal.put(key, null);
                                }
                            }
                        }
                    }

                    params.put(name, value);
                    orchestration.addParameter(name, value);
                }
            }

            ConfigManagerInternal confMgr = Platform.getService(ConfigManagerInternal.class);
            String attr = null;
            Object currentStatus = null;
            try {
                Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.USER);

                // The user is loaded with every configured attribute; a missing user ends in the
                // NoSuchUserException branch.
                Entity user = UserMgrUtil.findEntity(entityId, map.keySet());
                currentStatus = user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());

                if (Utils.isMTFriendly()) {
                    // A missing tenant name becomes the text "null".
                    tenantName = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()));
                }

                for (String attrName : map.keySet()) {
                    boolean isPresentInArgs = params.containsKey(attrName);
                    Object value = null;
                    // Only attributes present in the request are converted or encrypted.
                    if (!isPresentInArgs) {
                        continue;
                    }
                    attr = attrName;
                    AttributeDefinition attrDef = map.get(attrName);

                    Object val = params.get(attrName);

                    // if value is not null and value is String, convert it to Map for MLS attributes
                    if (attrDef.isMLS() || attrDef.isMultiRepresented()) {
                        // A plain string given for a multi-language attribute is wrapped as
                        // {"base": value}, so "Smith" becomes {"base"="Smith"}.
                        if (!UserMgrUtil.isAttrValueEmpty(val) && (val instanceof String)) {
                            final Map<String, Object> mlsMap = new HashMap<>(1);
                            mlsMap.put("base", val);
                            params.put(attrName, mlsMap);
                            orchestration.addParameter(attrName, UserManagerUtils.getSerializable(mlsMap));
                        }
                    }

                    // Encryption uses val as it was before any multi-language wrapping. An
                    // attribute that is both encrypted and multi-language would get a Map cast to
                    // String and fail.
                    if (attrDef.isCustomAttribute()) {
                        if ("ENCRYPT".equalsIgnoreCase(attrDef.getEncryption())) {
                            if (val != null) {
                                value = tcCryptoUtil.encrypt((String) val, "DBSecretKey", "UTF-8");
                                params.put(attrName, value);
                                orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));
                            }
                        }
                    }

                }
            } catch (UserLookupException e) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modifypreprocess", "IAM-3050108", e);
                // The value of attr names the attribute being processed when the failure happened,
                // and it is null if the failure came before the loop.
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050108", new Object[] { attr });

            } catch (NoSuchUserException e) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modifypreprocess", "IAM-3050109", e);
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050109", new Object[] { UserManagerConstants.AttributeName.USER_KEY.getId(), entityId });
            } catch (NoSuchEntityException e) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modifypreprocess", "IAM-3050005", e);
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050005");

            } catch (ConfigManagerException e) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modifypreprocess", "IAM-3050070", e);
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Object[] { attr });

            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modifypreprocess", "IAM-3050071", e);
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050071");
            }

            params.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
            params.get(UserManagerConstants.AttributeName.LASTNAME.getId());

			// map a Boolean user type to the matching user type name
			if (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof java.lang.Boolean) {
				boolean designConsoleAccess = (Boolean) params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
				if (designConsoleAccess) {
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils.getSerializable("End-User Administrator"));
				} else {
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils.getSerializable("End-User"));
				}
			} else if (params.containsKey((UserManagerConstants.AttributeName.USERTYPE.getId())) && params.get((UserManagerConstants.AttributeName.USERTYPE.getId())) == null) {
				params.put((UserManagerConstants.AttributeName.USERTYPE.getId()), UserManagerUtils.getSerializable("End-User"));
				orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(),
						UserManagerUtils.getSerializable("End-User"));
			}



            // todayEnd is 23:59:59.999 local time today, so any start date later today still
            // counts as started.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            Date todayEnd = calendar.getTime();

            // The cast assumes the start date arrives as a Date; another type throws
            // ClassCastException.
            Date start_date =
                (Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());

            if (start_date != null) {
                // A future start date disables the user until that date. Otherwise a user that is
                // active or waiting for its start date becomes active and any automatic deletion
                // date is cleared.
                if (start_date.after(todayEnd)) {
                    orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(),
                                               UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId()));
                    orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(),
                                               UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_DISABLED.getId()));

                } else if (currentStatus == null
                           || UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(currentStatus)
                           || UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId().equals(currentStatus)) {
                    orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(),
                                               UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()));
                    orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(),
                                               UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_NOT_DISABLED.getId()));
                    orchestration.addParameter(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(),
                                               null);
                }
            }
        }

        Utils.logOrchestration(orchestration,"ModifyUserPreProcessHandler");

        EventResult result = new EventResult();
        return result;
    }

    /**
     * <p> Bulk operation of User modification validation and processing happens
     * by this method</p>
     * <p>This method do required work in such as validation or processing data
     * before user modification call to connector layer.</p>
     *
     * @param processId <code>long</code> process Identifier(Optional)
     * @param eventId <code>long</code> event Identifier(Optional)
     * @param orchestration <code>{@link oracle.iam.platform.kernel.vo.BulkOrchestration}
     *     </code> orchestration data
     * @return <code>{@link oracle.iam.platform.kernel.vo.BulkEventResult}</code> event result for bulk event
     * operation.
     *
     * For more details refer @see <code>BulkEventResult</code>
     */
    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

        // Bulk pre-processing does no normalization, encryption or status work; it only logs.
        BulkEventResult bulkResult = new BulkEventResult();
        
        Utils.logOrchestration(orchestration,"ModifyUserPreProcessHandler");
        
        return bulkResult;
    }
}
