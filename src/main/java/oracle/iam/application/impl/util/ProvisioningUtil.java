/*
 * Creates and reads provisioning configuration rows: resources (OBJ), provisioning processes,
 * process forms (SDK), form fields (SDC), field properties (SDP) and parent/child form links
 * (SDH). Most write methods build a legacy data object, set its columns and call save or delete.
 * On a false result they pass the object's errors and rejections to handleLegacyDataObjFailure,
 * which always throws ProvisioningConfigurationException, so any key read after a save runs only
 * on success. addFormFields calls addFormField once per schema attribute, and addFormField then
 * attaches field properties through addFormFieldProperty. getUDTableName keeps calling
 * getFormKeyFromSKDTable until it finds a free name. Read methods run SQL through DBAccessTemplate
 * with an anonymous QueryProcessor that maps the first row or all rows, and the single shared
 * instance holds no mutable state.
 */
package oracle.iam.application.impl.util;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;

import com.thortech.xl.dataobj.tcAtomicProcess;
import com.thortech.xl.dataobj.tcOBJ;
import com.thortech.xl.dataobj.tcSDC;
import com.thortech.xl.dataobj.tcSDH;
import com.thortech.xl.dataobj.tcSDK;
import com.thortech.xl.dataobj.tcSDP;
import com.thortech.xl.orb.dataaccess.tcError;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.ApplicationEngine;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.Platform;

public class ProvisioningUtil {
    /**
     * Class name given to the logger's entering and exiting calls; createResource and
     * createProvisioningProcess use getClass().getName() instead.
     */
    private static String CLASS_NAME = "oracle.iam.application.impl.util.ProvisioningUtil";
    
    /**
     * Created eagerly and returned by getInstance; the private constructor below keeps other code
     * from making more instances.
     */
    private static ProvisioningUtil util = new ProvisioningUtil();

    private ProvisioningUtil() {
    }

    public static ProvisioningUtil getInstance() {
        return util;
    }

    /**
     * Sets the active version of the given form key in Process Form(SDK) Table
     * 
     * @param formKey
     * @param version
     */
    public void activateProcessFormVersion(long formKey, int version) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME,
                "activateProcessFormVersion", new Object[] { formKey, version });
        // The existing form key is passed as a string here, while createProcessForm passes null.
        // Only SDK_ACTIVE_VERSION is set on the object before saving.
        tcSDK moSDK = new tcSDK(CommonUtil.getDataBase(),
                Long.toString(formKey), new byte[0]);
        moSDK.setInt("SDK_ACTIVE_VERSION", version);

        // On failure the message gets formKey and version, followed by the first error's or
        // rejection's code and description. The helper throws, so the exit log is reached only
        // after a successful save.
        if (!moSDK.save()) {
            handleLegacyDataObjFailure(moSDK.getErrors(),
                    moSDK.getRejections(), "IAM-9050125", formKey, version);
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME,
                "activateProcessFormVersion");
    }

    /**
     * creates the variant type of form field in the given form key and its version.
     * 
     * @param formKey
     * @param fieldLabel
     * @param fieldName
     * @param fieldType
     * @param fieldVarientType
     * @param length
     * @param order
     * @param version
     * @return
     */
    public long createProcessFormField(long formKey, String fieldLabel,
            String fieldName, String fieldType, String fieldVarientType,
            int length, int order, int version, String defaultValue,
            boolean secure) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME,
                "createProcessFormField", new Object[] { formKey, fieldLabel,
                        fieldName, fieldType, fieldVarientType, length, order,
                        version, defaultValue,secure });
        // The null key argument with the form key second follows the same pattern as
        // addFormFieldProperty. The new field's SDC_KEY is read back after the save.
        tcSDC moSDC = new tcSDC(CommonUtil.getDataBase(), null,
                Long.toString(formKey), null);

        moSDC.setString("SDC_LABEL", fieldLabel);
        moSDC.setString("SDC_NAME", fieldName);
        moSDC.setString("SDC_FIELD_TYPE", fieldType);
        moSDC.setString("SDC_VARIANT_TYPE", fieldVarientType);
        moSDC.setInt("SDC_SQL_LENGTH", length);
        moSDC.setInt("SDC_ORDER", order);
        moSDC.setString("SDC_PROFILE_ENABLED", null);
        moSDC.setInt("SDC_VERSION", version);
        moSDC.setString("SDC_DEFAULT_VALUE", null);

        // SDC_ENCRYPTED is stored as the string "1" or "0", not as a boolean.
        if (secure) {
            moSDC.setString("SDC_ENCRYPTED", "1");
        } else {
            moSDC.setString("SDC_ENCRYPTED", "0");
        }

        if (!moSDC.save()) {
            handleLegacyDataObjFailure(moSDC.getErrors(),
                    moSDC.getRejections(), "IAM-9050123", formKey, fieldLabel,
                    fieldName);
        }

        // Read only after a successful save, because handleLegacyDataObjFailure has already thrown
        // otherwise. Callers therefore never receive a key for an unsaved field.
        long sdcKey = moSDC.getLong("SDC_KEY");
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "createProcessFormField",
                new Object[] { sdcKey });
        return sdcKey;
    }

    public void deleteFormFieldProperty(long sdpKey, long parentFormKey,
            String propertyName) {

        // The row is identified by sdpKey together with parentFormKey, which sits where
        // addFormFieldProperty passes the field key. This method writes no entering or exiting
        // log.
        tcSDP moSDP = new tcSDP(CommonUtil.getDataBase(),
                String.valueOf(sdpKey), Long.toString(parentFormKey), null);
        // A failed delete reports parentFormKey, propertyName and sdpKey, then the first error's
        // or rejection's code and description.
        if (!moSDP.delete()) {
            handleLegacyDataObjFailure(moSDP.getErrors(),
                    moSDP.getRejections(), "IAM-9050140", parentFormKey,
                    propertyName, sdpKey);

        }  
    }

    /**
     * Adds a property to the provided form field key in SDP table.
     * 
     * @param sdcKey
     * @param propertyName
     *            -name of property to be added
     * @param propertyValue
     *            -value of the property to be added
     * 
     */
    public void addFormFieldProperty(long sdcKey, String propertyName,
            String propertyValue) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addFormFieldProperty",
                new Object[] { sdcKey, propertyName, propertyValue });
        // A null SDP key with the field key as parent creates a new property row under that field.
        tcSDP moSDP = new tcSDP(CommonUtil.getDataBase(), null,
                Long.toString(sdcKey), null);

        moSDP.setString("SDP_PROPERTY_NAME", propertyName);
        moSDP.setString("SDP_PROPERTY_VALUE", propertyValue);

        if (!moSDP.save()) {
            handleLegacyDataObjFailure(moSDP.getErrors(),
                    moSDP.getRejections(), "IAM-9050124", sdcKey, propertyName,
                    propertyValue);
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addFormFieldProperty",
                new Object[] { sdcKey });
    }

    /**
     * Returns an upper-case UD table name built from prefix and application name, stripped of
     * characters other than letters, digits and '_', cut to maxLen and suffixed with a counter
     * until no form with that name exists.
     * 
     * @param applicationName
     * @param maxLen
     * @param prefix
     * @param startCount
     * @return
     */
    public String getUDTableName(String applicationName, int maxLen,
            String prefix, int startCount) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getUDTableName",
                new Object[] { applicationName, maxLen, prefix });
        // Prefix and application name are joined before cleaning, so disallowed characters are
        // removed from both parts alike.
        StringBuilder tblName = new StringBuilder(prefix);
        tblName.append(applicationName);
        for (int i = 0; i < tblName.length(); i++) {
            final char c = tblName.charAt(i);
            // Removing a character shifts the rest left, and the i-- makes the loop check the same
            // index again. Example: prefix "UD_" with name "My App!" becomes "UD_MyApp".
            if (!Character.isLetterOrDigit(c) && '_' != c) {
                tblName.replace(i, i + 1, "");
                i--;
            }
        }
        // Numeric suffix: empty when startCount is 0, otherwise the counter as text.
        String hashCode = "";

        if (startCount != 0) {
            hashCode = "" + startCount;
        }

        int len = tblName.length();

        // Trims from the end so that name plus suffix fits in maxLen; the delete start works out
        // to maxLen minus the suffix length. Example: "UD_MyApp" has length 8; with maxLen 8 and
        // suffix "1" it keeps 7 characters and yields "UD_MYAP1".
        if (len + hashCode.length() > maxLen) {
            tblName.delete(len - (len + hashCode.length() - maxLen), len);
        }

        tblName.append(hashCode);

        // Upper-casing comes after trimming, so the length check counts the same characters that
        // are returned.
        String generatedTableName = tblName.toString().toUpperCase();

        ApplicationLogger.LOGGER.log(Level.INFO, "Generated Table Name: "
                + generatedTableName);

        // A nonzero SDK key means a form with this exact name already exists, so the method
        // recurses with the next counter. Each attempt rebuilds the name from the original inputs
        // and repeats until a free name is found.
        if (getFormKeyFromSKDTable(generatedTableName) != 0) {

            startCount++;
            return getUDTableName(applicationName, maxLen, prefix, startCount);
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "getUDTableName",
                new Object[] { generatedTableName });
        return generatedTableName;
    }

    /**
     * Pool of the 26 upper-case ASCII letters used by getRandomString.
     */
    private static String VALID_CHAR = new String(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ");

    /**
     * Each of the length letters is picked independently with a fresh Random. A zero or negative
     * length returns an empty string, because the loop body never runs.
     */
    public static String getRandomString(int length) {
        Random r = new Random();
        int n = VALID_CHAR.length();
        String result = new String();

        for (int i = 0; i < length; ++i) {
            result += VALID_CHAR.charAt(r.nextInt(n));
        }
        return result;
    }

    /**
     * Parameterized query used by getFormKeyFromSKDTable, matched against the exact form name.
     */
    private static String FORM_NAME_SINGLE_SELECT_QUERY = "SELECT SDK_KEY FROM SDK WHERE SDK_NAME=?";

    /**
     * Checks if form already exists in sdk table with given name.
     * 
     * @param formName
     * @return returns sdk key if exists else returns 0
     */
    public long getFormKeyFromSKDTable(final String formName) {

        ApplicationLogger.LOGGER.entering(CLASS_NAME,
                "getFormKeyFromSKDTable", new Object[] { formName });

        DBAccessTemplate dbAccessTemplate = new DBAccessTemplate();
        long sdkKey = dbAccessTemplate.executeQuery(
                FORM_NAME_SINGLE_SELECT_QUERY, new String[] { formName },
                new QueryProcessor<Long>() {
                    @Override
                    public Long process(ResultSet rs) throws Exception {

                        // Only the first matching row is read. No match yields 0, which
                        // getUDTableName treats as a free name.
                        if (rs.next()) {
                            return rs.getLong("SDK_KEY");
                        }
                        return 0L;
                    }
                });
        ApplicationLogger.LOGGER.exiting(CLASS_NAME,
                "getFormKeyFromSKDTable", new Object[] { sdkKey });
        return sdkKey;
    }

    /**
     * Creates a resource with the given name.
     * 
     * @param applicationName
     * @param trusted
     * @param applicationType
     * @return resource key of the resource created with given name
     */
    public long createResource(String applicationName, boolean trusted,
            String applicationType) {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(),
                "createResource", new Object[] { applicationName, trusted });
        // A null key with an empty byte array starts a new resource row. The flag values below are
        // the same for every resource created here.
        tcOBJ obj = new tcOBJ(CommonUtil.getDataBase(), null, new byte[0]);
        obj.setString("OBJ_NAME", applicationName);
        obj.setString("OBJ_AUTO_PREPOP", "0");
        obj.setString("OBJ_OFFLINED", "0");
        obj.setString("OBJ_OBJADMINONLY", "0");

        if (trusted) {
            obj.setString("OBJ_TRUSTED_SOURCE", "1");
        } else {
            obj.setString("OBJ_TRUSTED_SOURCE", "0");
        }
        obj.setString("OBJ_SELF_REQUEST_ALLOWED", "1");
        obj.setString("OBJ_AUTOSAVE", "0");
        obj.setString("OBJ_ALLOW_MULTIPLE", "1");
        obj.setString("OBJ_ALLOWALL", "1");
        // Only the exact, case-sensitive value "Disconnected" selects that type; any other value,
        // including null, becomes "Generic".
        if ("Disconnected".equals(applicationType)) {
            obj.setString("OBJ_TYPE", "Disconnected");
        } else {
            obj.setString("OBJ_TYPE", "Generic");
        }
        obj.setString("OBJ_ORDER_FOR", "U");
        obj.setString("OBJ_AUTOLAUNCH", "1");
        obj.setString("OBJ_RECON_SEQUENCE", "0");

        if (!obj.save()) {
            handleLegacyDataObjFailure(obj.getErrors(), obj.getRejections(),
                    "IAM-9050111", applicationName);
        }

        // Read only after a successful save. It is the same OBJ_KEY column that
        // createProvisioningProcess sets from its resourceKey argument.
        long objKey = obj.getLong("OBJ_KEY");

        ApplicationLogger.LOGGER.log(
                Level.INFO,
                LRB.DEFAULT.getString("IAM-9050112", new Object[] {
                        applicationName, objKey }));
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
                "createResource", new Object[] { objKey });
        return objKey;
    }

    /**
     * creates a provisioning process for the given resource and application.
     * 
     * @param processName
     * @param resourceKey
     * @param formKey
     * @param appType
     * @return
     */
    public HashMap<String, Long> createProvisioningProcess(String processName,
            String resourceKey, String formKey, String appType) {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(),
                "createProvisioningProcess", new Object[] { processName });
        // One atomic process object is saved, and its save yields both a pkg_key and a tos_key,
        // which are read back below.
        tcAtomicProcess object = new tcAtomicProcess(
                CommonUtil.getDataBase(), null, null,new byte[0],new byte[0]);

        object.setString("OBJ_KEY", resourceKey);
        object.setString("PKG_NAME", processName);
        object.setString("PKG_TYPE", "Provisioning");

        // A null or empty formKey leaves SDK_KEY unset, so the process is saved without a process
        // form.
        if( formKey != null && (!formKey.equals(""))) {
            object.setString("SDK_KEY", formKey);
        }
        
        object.setBoolean("PKG_OBJ_DEFAULT", true);

        // As in createResource, only the exact value "Disconnected" sets TOS_AUTOSAVE and
        // TOS_AUTO_PREPOP to "1"; every other type gets "0".
        if ("Disconnected".equals(appType)) {
            object.setString("TOS_AUTOSAVE", "1");
            object.setString("TOS_AUTO_PREPOP", "1");
        } else {
            object.setString("TOS_AUTOSAVE", "0");
            object.setString("TOS_AUTO_PREPOP", "0");
        }

        if (!object.save()) {
            handleLegacyDataObjFailure(object.getErrors(),
                    object.getRejections(), "IAM-9050115", processName);
        }
        // Both keys are read only after a successful save and are returned under the upper-case
        // map keys "TOS_KEY" and "PKG_KEY".
        long tos_key = object.getLong("tos_key");
        long pkg_key = object.getLong("pkg_key");

        HashMap<String, Long> keys = new HashMap<String, Long>();
        keys.put("TOS_KEY", tos_key);
        keys.put("PKG_KEY", pkg_key);
        ApplicationLogger.LOGGER
                .log(Level.INFO, LRB.DEFAULT.getString(
                        "IAM-9050116",
                        new Object[] { processName, pkg_key, tos_key }));
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
                "createProvisioningProcess", new Object[] { keys });
        return keys;
    }

    /**
     * This method creates a process form.
     * 
     * @param processFormName
     * @param desc
     * @return sdkKey of the form that has been created.
     */
     public long createProcessForm(String processFormName, String desc) {
           ApplicationLogger.LOGGER.entering(CLASS_NAME,
                        "createProcessForm", new Object[] { processFormName, desc});
           // A null key creates a new form row of SDK_TYPE "P" with SDK_LATEST_VERSION starting at
           // "0".
           tcSDK moSDK = new tcSDK(CommonUtil.getDataBase(), null, new byte[0]);
           moSDK.setString("SDK_NAME", processFormName);
           // SDK_DESCRIPTION always gets this fixed text; the caller's desc goes into
           // SDK_FORM_DESCRIPTION.
           moSDK.setString("SDK_DESCRIPTION", "Provisioning  Form");
          moSDK.setString("SDK_FORM_DESCRIPTION", desc);
          moSDK.setString("SDK_LATEST_VERSION", "0");
          moSDK.setString("SDK_TYPE", "P");
           if (!moSDK.save()) {
               handleLegacyDataObjFailure(moSDK.getErrors(),
                            moSDK.getRejections(), "IAM-9050122", processFormName,
                            desc);
           }
           long sdkKey = moSDK.getLong("SDK_KEY");
           ApplicationLogger.LOGGER.exiting(CLASS_NAME,
                        "createParentProcessForm", new Object[] { sdkKey });
           return sdkKey;
      }
    

    /**
     * adds list of given schema attributes as form fields. For a parent form an ITResource attribute field is added if none was provided.
     * 
     * @param formKey
     * @param schemaAttrs
     * @param itrTypeKey
     * @param processFormName
     * @param type 
     */
    public void addFormFields(long formKey,
        List<SchemaAttribute> schemaAttrs, long itrTypeKey, String processFormName, String type) {
        ApplicationLogger.LOGGER
                .entering(CLASS_NAME, "addFormFields", new Object[] {
                        schemaAttrs, itrTypeKey, processFormName, type });
        // The form definition service is fetched once and shared by every addFormField call in the
        // loop.
        tcFormDefinitionOperationsIntf formDefIntf = Platform
                .getService(tcFormDefinitionOperationsIntf.class);

        // Column name for the default IT resource field, used only when a parent form has no
        // ITResourceLookupField attribute.
        String itrFieldLabel = processFormName + "_SERVER";

        // rowCount counts only fields actually created, so a skipped attribute does not use up an
        // order. Example: attributes A, __ENABLE__ and B get orders 1, 2 and 2; __ENABLE__ returns
        // 0, so B reuses order 2.
        int rowCount = 0;
        long itrSdcKey = 0L;
    
        for (SchemaAttribute newAttr : schemaAttrs) {
               long formFieldKey = 0L;
               // Fields are added at version 0. isChild is true only when type equals "child"
               // ignoring case, and it controls the Entitlement property.
               formFieldKey=addFormField(formDefIntf, formKey, newAttr, (rowCount+1), 0, type.equalsIgnoreCase("child") ? true:false);

           // Compares the field type as addFormField may have rewritten it. If several attributes
           // are IT resource lookups, the last one's key is kept.
           if (newAttr.getFieldType().equalsIgnoreCase(
                            FieldType.ITResourceLookupField.getName())) {
                    itrSdcKey = formFieldKey;
                }
           if(formFieldKey != 0)
        	   rowCount++;
        }
        /*Create a default Server field if none was provided*/
        if(type.equalsIgnoreCase("Parent"))
	        {
		       // Reached only for type "Parent" in any case, which means type must not be null.
		       // The default field is created directly with type long, length 19 and encryption
		       // off.
		       if(itrSdcKey==0L)
		        {
		            ApplicationLogger.LOGGER.log(Level.INFO,
		                    "IT Resource not provided, adding default ITR field");
		
		            // Made with createProcessFormField rather than addFormField, so its Required
		            // property has to be set explicitly on the next line.
		            itrSdcKey=createProcessFormField(formKey, "IT Resource Name",
		                itrFieldLabel, FieldType.ITResourceLookupField.getName(), "long",
		                19, rowCount, 0, null, false);
		
		            addFormFieldProperty(itrSdcKey, "Required", "true");
		            // The matching attribute is appended to the caller's list, so schemaAttrs must
		            // be mutable. It is marked reconcileable but not provisionable.
		            SchemaAttribute itrField = new SchemaAttribute("", DataType.Long,
		                "IT Resource Name", 19, false, false,
		                FieldType.ITResourceLookupField.getName());
		            itrField.setProvisionable(false);
		            itrField.setReconcileable(true);
		            schemaAttrs.add(itrField);
		        }
	          // Whether it was supplied or added by default, the parent form's IT resource field
	          // gets ITResource "true" and Type set to itrTypeKey.
	          if(itrSdcKey != 0L)
	         {
	            addFormFieldProperty(itrSdcKey, "ITResource", "true");
	            addFormFieldProperty(itrSdcKey, "Type", Long.toString(itrTypeKey));
	         }
	  }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "createParentProcessForm");
    }

    /**
     * Returns the new field key, or 0 when the attribute is skipped. It changes newAttr in place
     * (length, field type), and those changes stay visible to the caller.
     */
    public long addFormField(tcFormDefinitionOperationsIntf formDefIntf, long formKey,
               SchemaAttribute newAttr, int order, int latestVer, boolean isChild) {
               long formFieldKey = 0L;
               try {
                      DataType dataType = newAttr.getDataType();
                 // A zero length is replaced by the data type's default length.
                 if (0 == newAttr.getLength()) {
                     newAttr.setLength(dataType.getDefaultLength());
                 }
                 final List<String> supportedFieldType = FieldType.dataTypeToSupportedFieldTypeListMap.get(dataType);

                 // A non-blank list of values forces LookupField. A LookupField without a list is
                 // cleared, so the fallback below picks a type for it.
                 if(newAttr.getListOfValues() != null && !newAttr.getListOfValues().trim().isEmpty()) {
                       newAttr.setFieldType(FieldType.LookupField.getName());
                  }else if (newAttr.getFieldType() != null && !newAttr.getFieldType().trim().isEmpty() && newAttr.getFieldType().equals(FieldType.LookupField.getName())) {
                          newAttr.setFieldType("");
                  }

                 // A blank or unsupported field type is replaced by the data type's default type.
                 // When no default exists, the attribute is skipped and 0 returned, which
                 // addFormFields does not count as a row.
                 if (newAttr.getFieldType() == null
                         || newAttr.getFieldType().trim().isEmpty()
                         || !(supportedFieldType.contains(newAttr.getFieldType()))) {
                     final FieldType fallbackFieldType = FieldType.dataTypeToFieldTypeMap.get(dataType);
                     if (null == fallbackFieldType) {
                         return formFieldKey;
                     }
                     newAttr.setFieldType(fallbackFieldType.getName());
                 }
                 // __ENABLE__ never becomes a form field, but its field type may already have been
                 // rewritten above.
                 if ("__ENABLE__".equals(newAttr.getName())) {
                     return formFieldKey;
                 }

                 // Default value precedence: SoDCheckStatus without a default gets
                 // "SODCheckNotInitiated", otherwise the attribute's own default is used,
                 // otherwise "".
                 String defaultValue = "";
                 if (newAttr.getDisplayName().equalsIgnoreCase("SoDCheckStatus") && newAttr.getDefaultValue()==null) {
                     defaultValue = "SODCheckNotInitiated";
                 }
                 else if (newAttr.getDefaultValue() != null) {
                     defaultValue = newAttr.getDefaultValue();
                 } 
                 // SoDCheckEntitlementViolation uses the call form that passes "SoDCheckViolation"
                 // as an extra name before the display name; every other attribute uses the
                 // shorter form.
                 if (newAttr.getDisplayName().equalsIgnoreCase("SoDCheckEntitlementViolation")) {
                           formFieldKey = formDefIntf.addFormField(formKey, latestVer, 
                                                 "SoDCheckViolation", newAttr.getDisplayName(), newAttr.getFieldType(), 
                                                 newAttr.getDataType().getLegacyDataType(), newAttr
                                                 .getLength(), order, defaultValue, "0", newAttr.isEncrypted());
                       } else {
                           formFieldKey = formDefIntf.addFormField(formKey, latestVer, 
                                                 newAttr.getDisplayName(), newAttr.getFieldType(), 
                                                 newAttr.getDataType().getLegacyDataType(), newAttr
                                                 .getLength(), order, defaultValue, "0", newAttr.isEncrypted());
                       }
                  } catch (Exception e) {
                            // Any failure in the try block, including the service call, is logged
                            // and rethrown as ProvisioningConfigurationException. The message
                            // carries the display name, field type, data type and cause message.
                            ApplicationLogger.LOGGER
                                    .log(Level.SEVERE,
                                            LRB.DEFAULT.getString(
                                                    "IAM-9050119",
                                                    new Object[] { newAttr.getDisplayName(),
                                                            newAttr.getFieldType(),
                                                            newAttr.getDataType(),
                                                            e.getMessage() }), e);
                            throw new ProvisioningConfigurationException(
                                        LRB.DEFAULT.getString("IAM-9050119", new Object[] {
                                                   newAttr.getDisplayName(),
                                                   newAttr.getFieldType(),
                                                   newAttr.getDataType(),
                                                   e.getMessage() }), e);
                  }
                 // Reached only when a field was created. Every such field gets an explicit
                 // Required property of "true" or "false".
                 if (newAttr.isRequired()) {
                     addFormFieldProperty(formFieldKey, "Required", "true");
                 } else {
                     addFormFieldProperty(formFieldKey, "Required", "false");
                 }
                 // Entitlement is set only on child-form fields whose attribute is an entitlement.
                 if (isChild && newAttr.isEntitlement()) {
                        addFormFieldProperty(formFieldKey, "Entitlement", "true");
                 }
                 // check for password if already created ensure no more passwords
                 // are created
                 if (!CommonUtil.isSDCPropertyPresent(formFieldKey, "AccountPassword")
                            && (newAttr.getName() != null && newAttr.getName().equals(
                                                  "__PASSWORD__"))) {
                           // Added only for the attribute named exactly __PASSWORD__, and only
                           // when CommonUtil reports the property absent for this field key.
                           addFormFieldProperty(formFieldKey, "AccountPassword", "true");
                 }
                 if (newAttr.isAccountDiscriminator()) {
                           addFormFieldProperty(formFieldKey, "Account Discriminator",
                                                  "true");
                 }
                 // Compared case-insensitively with the literal "LookupField". Lookup Code is
                 // added only when createLookupIfNotExists returns true.
                 if (newAttr.getFieldType().equalsIgnoreCase(
                                  "LookupField") && newAttr.getListOfValues() != null) {
                       if (CommonUtil.createLookupIfNotExists(newAttr.getListOfValues())) {
                           addFormFieldProperty(formFieldKey, "Lookup Code",
                                         newAttr.getListOfValues());
                       }
                 }
                 return formFieldKey;
    }

     /**
      * attaching a child form with a parent form with latest version of child form.
      * 
      * @param parentFormKey
      * @param parentVersion
      * @param childformKey
      * @param childVersion
      */
    public void attachChildFormWithParent(long parentFormKey,
         int parentVersion, long childformKey, int childVersion) {
        
          ApplicationLogger.LOGGER.entering(CLASS_NAME,
                        "attachChildFormWithParent", new Object[] { parentFormKey,
                                    parentVersion, childformKey, childVersion });
          // The link is keyed by both form keys and both versions, passed as strings;
          // detachChildFormFromParent needs the same four values to find it again.
          tcSDH obj = new tcSDH(CommonUtil.getDataBase(), parentFormKey + "",
                       childformKey + "", parentVersion + "", childVersion + "",
                        new byte[0], true);
          if (!obj.save()) {
                 // No arguments are given besides the message key, so the message holds only the
                 // first error's or rejection's code and description.
                 handleLegacyDataObjFailure(obj.getErrors(), obj.getRejections(),
                             "IAM-9050127");
          }
          ApplicationLogger.LOGGER.exiting(CLASS_NAME,
                        "attachChildFormWithParent");
     }

    /**
     * Mirrors attachChildFormWithParent but deletes the link, and it reports failure under the
     * same key IAM-9050127.
     */
    public void detachChildFormFromParent(long parentFormKey,
           int parentVersion, long childformKey, int childVersion) {
           ApplicationLogger.LOGGER.entering(CLASS_NAME,
                        "detachChildFormWithParent", new Object[] { parentFormKey,
                                      parentVersion, childformKey, childVersion });
            tcSDH obj = new tcSDH(CommonUtil.getDataBase(), parentFormKey + "",
                        childformKey + "", parentVersion + "", childVersion + "",
                          new byte[0], true);
            if (!obj.delete()) {
                 handleLegacyDataObjFailure(obj.getErrors(), obj.getRejections(),
                             "IAM-9050127");
             }
           ApplicationLogger.LOGGER.exiting(CLASS_NAME,
                          "detachChildFormWithParent");
    }
    /**
     * use only when there is s user defined column in the form or else it can throw exception or unexpected response
     * 
     * @param objKey Object Key
     * @return TOS KEY
     */

     public String getTosKeyForProcessForm(Long objKey){
            ApplicationLogger.LOGGER.entering(CLASS_NAME,"getTosKeyForProcessForm",new Object[] { objKey });
            // Joins resource to package to TOS by key. Only the first row is used, and null comes
            // back when the resource has no matching process.
            String sql = "select tos.tos_key as tosKey from tos,pkg,obj where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and obj.obj_key = ?";
            return new DBAccessTemplate().executeQuery(sql, new Long[] { objKey },
                                new QueryProcessor<String>() {
                                          public String process(ResultSet rs) throws Exception {
                                          String tosKey = null;
                                                if (rs.next()) {
                                                          tosKey = rs.getString("tosKey");
                                                }
                                                  return tosKey;
                                       }
                                 });
    }

    /**
     * Throws ProvisioningConfigurationException after populating runtime arguments of exception message with error codes
     * 
     * @param maoErrors
     * @param maoRejections
     * @param lrbKey
     * @param arguments
     */
    public void handleLegacyDataObjFailure(tcError[] maoErrors,  tcError[] maoRejections, String lrbKey, Object... arguments) {
        // Copies the caller's arguments and adds two slots for a code and a description. Example:
        // (formKey, version) becomes a four-element array with the code at index 2 and the
        // description at index 3.
        Object newArguments[] = Arrays.copyOf(arguments,
                arguments.length + 2);
        // Errors take precedence over rejections, and only the first entry of either array is
        // reported.
        if (maoErrors.length > 0) {
            newArguments[arguments.length] = maoErrors[0].isCode;
            newArguments[arguments.length + 1] = maoErrors[0].isDescription;
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
                    lrbKey, newArguments));
            throw new ProvisioningConfigurationException(
                    LRB.DEFAULT.getString(lrbKey, newArguments));
        } else if (maoRejections.length > 0) {
            newArguments[arguments.length] = maoRejections[0].isCode;
            newArguments[arguments.length + 1] = maoRejections[0].isDescription;
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
                    lrbKey, newArguments));
            throw new ProvisioningConfigurationException(
                    LRB.DEFAULT.getString(lrbKey, newArguments));
        } else {
            // With neither errors nor rejections, the thrown message uses only the original
            // arguments. Every branch throws, so this method never returns normally.
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT
                    .getString(lrbKey));
            throw new ProvisioningConfigurationException(LRB.DEFAULT.getString(
                    lrbKey, arguments));
        }

    }
    
     /**
     * returns the ITR filed for the given tosKey
     * @param tosKey
     * @return
     */
    public String getITResourceColumnName(String tosKey) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getITResourceColumnName", new Object[] { tosKey });
        // Limited to ITResourceLookupField columns of the form version that is currently active.
        // Only the first row is read, and "" rather than null comes back when none match.
        String sql = "select SDC_NAME from SDC INNER JOIN SDK ON SDK.SDK_KEY=SDC.SDK_KEY INNER JOIN TOS ON TOS.SDK_KEY=SDK.SDK_KEY WHERE TOS_KEY= ? AND SDC.SDC_FIELD_TYPE='ITResourceLookupField' AND SDC.SDC_VERSION=SDK.SDK_ACTIVE_VERSION";
        return new DBAccessTemplate().executeQuery(sql, new String[] { tosKey},
                new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        String columnName = "";
                        if (rs.next()) {
                            columnName = rs.getString("SDC_NAME");
                        }
                        return columnName;
                    }
                });
    }
     /**
     * 
     * @param tosKey
     * @return the Password DB column details for the given tosKey
     */
    public HashMap<String, String> getPasswordColumnDetails(String tosKey) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getPasswordColumnName", new Object[] { tosKey });
        // Same join as getITResourceColumnName, but for PasswordField columns. It returns an empty
        // map when none match; values come back as strings, so a length of 100 is returned as
        // "100".
        String sql = "select SDC_NAME, SDC_SQL_LENGTH from SDC INNER JOIN SDK ON SDK.SDK_KEY=SDC.SDK_KEY INNER JOIN TOS ON TOS.SDK_KEY=SDK.SDK_KEY WHERE TOS_KEY= ? AND SDC.SDC_FIELD_TYPE='PasswordField' AND SDC.SDC_VERSION=SDK.SDK_ACTIVE_VERSION";
        return new DBAccessTemplate().executeQuery(sql, new String[] { tosKey },
                new QueryProcessor<HashMap<String, String>>() {
                    public HashMap<String, String> process(ResultSet rs) throws Exception {
                        HashMap<String, String> columnDetails = new HashMap<String, String>();
                        if (rs.next()) {
                            columnDetails.put("SDC_NAME", rs.getString("SDC_NAME")) ;
                            columnDetails.put("SDC_SQL_LENGTH", rs.getString("SDC_SQL_LENGTH")) ;
                        }
                        return columnDetails;
                    }
                });
    }
    /**
     * returns the ITR filed for the given sdkKey
     * @param sdkKey
     * @return
     */
    public String getITResourceColumnNameFromProcessForm(String sdkKey) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getITResourceColumnNameFromProcessForm", new Object[] { sdkKey });
        // The SQL text comes from the engine's named query, bound to sdkKey. The first row's
        // SDC_NAME is returned, or "" when there is no row.
        return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("ITRESOURCE_FILED_FROM_PROCESSFORM_SELECT_QUERY"), new String[] { sdkKey},
                new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        String columnName = "";
                        if (rs.next()) {
                            columnName = rs.getString("SDC_NAME");
                        }
                        return columnName;
                    }
                });
    }

	/**
     * Populates Backend name of schema attributes from formFeild(DisplayName & columnName)
     * 
     * @param parentForm
     * @param formKey
     * @param formVersion
     */
    public void populateSchemaAttributeBackendName(Form parentForm, long formKey, int formVersion) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "populateSchemaAttributeBackendName", new Object[] {
                formKey , formVersion});

        DBAccessTemplate dbAccessTemplate = new DBAccessTemplate();
        // Maps display name to backend name over all rows; when display names repeat, the last
        // row's value wins.
        HashMap<String,String> formFieldsDetails = dbAccessTemplate.executeQuery(ApplicationEngine.getEngine().getQuery("GET_FORM_FIELDS_QUERY"),
                new String[] { formKey+"" , formVersion+""}, new QueryProcessor<HashMap<String,String>>() {

                    @Override
                    public HashMap<String,String> process(ResultSet rs) throws Exception {
                        HashMap<String,String>  columnDetails = new HashMap<String,String>();
                        while (rs.next()) {
                            columnDetails.put(rs.getString("DISPLAY_NAME"), rs.getString("BACKEND_NAME"));
                        }
                        return columnDetails;
                    }
                });

        List<SchemaAttribute> schemaAttrs = parentForm.getSchemaAttribute();
        // Skipped when either side is empty. Otherwise every attribute is overwritten, and one
        // without a matching display name gets null, because HashMap.get returns null for a
        // missing key.
        if(formFieldsDetails.size() > 0 && schemaAttrs.size() > 0) {
        	for(SchemaAttribute attr : schemaAttrs) {
        		attr.setUdColName(formFieldsDetails.get(attr.getDisplayName()));
        	}
		}
	}
}
