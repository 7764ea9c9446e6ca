/*
 * Implements DataSource on the relational store. Attribute writes go through saveSdcAndSdp, which
 * turns an AttributeDefinition into SDC column values and saves them through the nested tcSDC data
 * object. That object's insert, update and delete hooks register the Sdc entity and its "Required"
 * Sdp entity in the session's active unit of work. The tcSDC constructor resolves the SDK key from
 * the entity's table name and loads or creates the Sdc before any save, so a missing SDK or SDC
 * row fails at construction. Reads, category changes, search-attribute settings and entity keys
 * are delegated to the EntityUtil singleton. LOV codes come from a SQL query loaded from a
 * classpath properties file.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.configservice.vo.Sdc;
import oracle.iam.configservice.vo.Sdp;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationFailedException;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class RDBMSDAO implements DataSource {

    @Override
    public void addAttribute(Constants.Entity entityType, AttributeDefinition ad)
            throws NoSuchEntityException, InvalidCharacterException, AttributeAlreadyExistsException,
            CategoryDoesNotExistException, AttributeCannotBeRequiredException, AttributeValidationFailedException,
            ValidationFailedException, AttributeCreateException, ConfigManagerException {
        try {
            // Any failure in building or saving the SDC surfaces here, including the
            // RuntimeException that tcSDC raises when no single SDK row matches the entity's
            // table.
            saveSdcAndSdp(ad, entityType, tcSDC.Operation.INSERT);
        } catch (UnsupportedOperationException e) {
            String message = LRB.DEFAULT.getString("IAM-3020016");
            AttributeCreateException nsee = new AttributeCreateException(message, e);
            nsee.setErrorCode("IAM-3020016");
            throw nsee;
        } catch(Exception e) {
            // InvalidCharacterException and ConfigManagerException are rethrown unchanged so
            // callers keep their specific type. Every other exception is wrapped in an
            // AttributeCreateException with code IAM-3020016.
            if(e instanceof InvalidCharacterException)
                throw (InvalidCharacterException) e;
            if(e instanceof ConfigManagerException)
                throw (ConfigManagerException) e;
            String message = LRB.DEFAULT.getString("IAM-3020016");
            AttributeCreateException nsee = new AttributeCreateException(message, e);
            nsee.setErrorCode("IAM-3020016");
            throw nsee;
        }
    }

    @Override
    public void deleteAttribute(Constants.Entity entityType, String name) throws NoSuchEntityException, ConfigManagerException {
        // Only the name is needed, because for DELETE getSdcRow matches the stored row by exact
        // label and SDK key.
        AttributeDefinition ad = new AttributeDefinition(name);
        tcSDC moSDC = null;
        try {
            moSDC = new tcSDC(ad, entityType, tcSDC.Operation.DELETE);
        } catch (Exception e) {
            // nothing to delete when the SDC row is missing
            if (e instanceof RuntimeException && e.getMessage() != null
                    && e.getMessage().startsWith(NO_ENTRY_IN_SDC_MSG)) {
                return;
            }
            throw new RuntimeException(e);
        }

        // When delete fails, rejections take precedence over errors, and only the first
        // description is reported together with the field name. If both arrays are empty, a
        // generic message is used instead.
        if (null != moSDC && !moSDC.delete()) {
            tcError[] maoRejections = moSDC.getRejections();
            tcError[] maoErrors = moSDC.getErrors();
            if (maoRejections.length > 0)
                throw new ConfigManagerException(maoRejections[0].isDescription + " : " + name);
            else if (maoErrors.length > 0)
                throw new ConfigManagerException(maoErrors[0].isDescription + " : " + name);
            else
                throw new ConfigManagerException("Error occurred while removing the field : " + name);
        }
    }

    @Override
    public void updateAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException,
            CannotModifyForSystemAttributeException, CannotChangeToRequiredYetException, ConfigManagerException,
            AttributeValidationFailedException {

        // Unlike addAttribute, exceptions are not translated here. A custom attribute whose SDC
        // row is missing therefore escapes as a RuntimeException.
        saveSdcAndSdp(ad, entityType, tcSDC.Operation.UPDATE);
    }

    @Override
    public AttributeDefinition getAttribute(Constants.Entity entityType, String name) throws
            NoSuchEntityException, NoSuchAttributeException, InvalidLookupException,
            ConfigManagerException {

        // Every read, category and search-attribute call below is a direct pass-through to the
        // EntityUtil singleton, with no extra checks at this layer.
        return EntityUtil.getInstance().getAttribute(entityType, name);
    }

    @Override
    public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws NoSuchEntityException, InvalidLookupException, ConfigManagerException {
        return EntityUtil.getInstance().getAttributes(entityType);
    }

    @Override
    public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property, Object value)
            throws NoSuchEntityException, InvalidLookupException, ConfigManagerException {
        return EntityUtil.getInstance().getAttributes(entityType, property, value);
    }

    @Override
    public List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value) throws NoSuchEntityException,
            ConfigManagerException {
        List<String> lovCodes = new ArrayList<>();

        InputStream queriesIS = null;
        // The query text is looked up by key in this classpath resource on every call. If the
        // resource is absent, the stream is null and load throws, which ends in IAM-3020026.
        String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";

        try {
            queriesIS = EntityUtil.class.getClassLoader().getResourceAsStream(CONFIG_SERVICE_QUERIES);
            Properties queries = new Properties();
            queries.load(queriesIS);
            // The stream is closed right after loading. The finally block closes it again only for
            // the path where an exception interrupts before this line.
            queriesIS.close();

            // User wildcards are converted to SQL LIKE wildcards at the ends only. For example,
            // "*abc*" becomes "%abc%", while an inner "*" as in "a*b" stays literal.
            if (value.startsWith("*"))
                value = "%" + value.substring(1);
            if (value.endsWith("*"))
                value = value.substring(0, value.length() - 1) + "%";

            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            // The statement is expected to take exactly one bind parameter, which receives the
            // converted pattern.
            pstmt.setStatement(XLDatabase.getInstance(), queries.getProperty(Constants.SqlScripts.GET_LKU_CODES.toString()));
            pstmt.setString(1, value);
            pstmt.execute();

            tcDataSet lkuDS = pstmt.getDataSet();
            // Each matching row contributes its LKU_TYPE_STRING_KEY value in row order. With no
            // rows, an empty list is returned rather than null.
            if (lkuDS.getRowCount() > 0) {
                int rowCount = lkuDS.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    lkuDS.goToRow(i);
                    String lkuCode = lkuDS.getString(Constants.TableColumns.LKU_TYPE_STRING_KEY.toString());
                    lovCodes.add(lkuCode);
                }
            }

        } catch (Exception e) {
            // The full stack trace is logged at FINE, while SEVERE carries only the message code
            // with the pattern and the cause text.
            LogConfig.LOGGER.logp(Level.FINE, getClass().getName(), "getAdminDefinedLOVCodes",
                    "Exception occured while fetching LKU codes", e);
            LogConfig.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAdminDefinedLOVCodes", "IAM-3020026", new Object[]{value, e.getMessage()});
            String message = LRB.DEFAULT.getString("IAM-3020026", new Object[]{value, e.getMessage()});
            ConfigManagerException nsee = new ConfigManagerException(message, e);
            nsee.setErrorCode("IAM-3020026");
            nsee.setErrorData(new Serializable[]{value, e.getMessage()});
            throw nsee;
        } finally {
            try {
                if (queriesIS != null)
                    queriesIS.close();
            } catch (Exception e) {
            }
        }
        return lovCodes;
    }

    @Override
    public String addCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, ConfigManagerException {
        return EntityUtil.getInstance().addCategory(entityType, cd);
    }

    @Override
    public String deleteCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException, DeleteCategoryException,
            ConfigManagerException {
        return EntityUtil.getInstance().deleteCategory(entityType, categoryName);
    }

    @Override
    public String updateCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException,
            NoSuchCategoryException, ConfigManagerException {
        return EntityUtil.getInstance().updateCategory(entityType, cd);
    }

    @Override
    public CategoryDefinition getCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException {
        return EntityUtil.getInstance().getCategory(entityType, categoryName);
    }

    @Override
    public Map<String, CategoryDefinition> getCategories(Constants.Entity entityType) throws NoSuchEntityException {
        return EntityUtil.getInstance().getCategories(entityType);
    }

    @Override
    public List<String> getSearchableAttributes(Constants.Entity entityType) throws NoSuchEntityException, ConfigManagerException {
        return EntityUtil.getInstance().getSearchableAttributes(entityType);
    }

    @Override
    public String setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs, List<String> advancedAttrs,
            List<String> resultsTableAttrs) throws NoSuchEntityException, ConfigManagerException {
        return EntityUtil.getInstance().setSearchAttributes(entityType, simpleAttrs, advancedAttrs, resultsTableAttrs);
    }

    @Override
    public List<String> getSimpleSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        return EntityUtil.getInstance().getSimpleSearchAttributes(entityType);
    }

    @Override
    public String setSimpleSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException,
            ConfigManagerException {
        return EntityUtil.getInstance().setSimpleSearchAttributes(entityType, attrs);
    }

    @Override
    public Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        return EntityUtil.getInstance().getAdvancedSearchAttributes(entityType);
    }

    @Override
    public String setAdvancedSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException,
            ConfigManagerException {
        return EntityUtil.getInstance().setAdvancedSearchAttributes(entityType, attrs);
    }

    @Override
    public List<String> getSearchResultsTableAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        return EntityUtil.getInstance().getSearchResultsTableAttributes(entityType);
    }

    @Override
    public String setSearchResultsTableAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException,
            ConfigManagerException {
        return EntityUtil.getInstance().setSearchResultsTableAttributes(entityType, attrs);
    }

    @Override
	public String getEntityKey(Constants.Entity entityType) 
    	throws NoSuchEntityException {
    	return EntityUtil.getInstance().getEntityKey(entityType);
    }

    /**
     * Derives the SDC column values from the definition and saves them through tcSDC. It also
     * writes the chosen max size back into ad for string, boolean and int types. ad.getBackendType
     * and ad.getEncryption must be non-null, since both are dereferenced directly.
     */
    private void saveSdcAndSdp(AttributeDefinition ad, Constants.Entity entityType, tcSDC.Operation operation) throws ConfigManagerException {
        /*Prepare data for new SDC record*/
        //Get backendname
        String colName = ad.getBackendName();
        //Get datatype
        String type = ad.getBackendType();
        // Backend type names are matched case-insensitively and normalised to the variant type
        // names stored in SDC. For example, "NUMBER" becomes "int" and "float" becomes "double".
        // Any other value passes through unchanged.
        if (type.equalsIgnoreCase("number")) {
            type = "int";
        } else if (type.equalsIgnoreCase("string")) {
            type = "String";
        } else if (type.equalsIgnoreCase("date")) {
            type = "Date";
        } else if (type.equalsIgnoreCase("boolean")) {
            type = "boolean";
        } else if (type.equalsIgnoreCase("double") || type.equalsIgnoreCase("float")) {
            type = "double";
        }
        //Get max size
        Long maxSize = null;
        if (type.equalsIgnoreCase("String")) {
            // A string without an explicit size gets 100, which is also stored back into ad.
            if (ad.getMaxSize() == null) {
                maxSize = Long.valueOf(100);
                ad.setMaxSize(maxSize.intValue());
            } else {
                maxSize = Long.valueOf(ad.getMaxSize().longValue());
            }
        } else if (type.equalsIgnoreCase("boolean")) {
            maxSize = Long.valueOf(1);
            ad.setMaxSize(maxSize.intValue());
        } else if (type.equals("int")) {
            // maxSize is still null when this check runs, so int always receives 19.
            if (maxSize == null || maxSize.longValue() > 39)
                maxSize = Long.valueOf(19);
            ad.setMaxSize(maxSize.intValue());
        }

        //Get display name
        String name = ad.getName();
        //Get field type
        String fieldType = null;
        // The UI field type follows from the normalised type. Strings are refined by display type,
        // and an LOV string becomes a LookupField only when a lookup code is set, otherwise a
        // ComboBox. Types not listed leave fieldType null.
        if (type.equals("int") || type.equals("double")) {
            fieldType = "TextField";
        } else if (type.equals("String")) {
            if (Constants.DisplayType.SECRET.toString().equals(ad.getDisplayType()))
                fieldType = "PasswordField";
            else if (Constants.DisplayType.TEXTAREA.toString().equals(ad.getDisplayType()))
                fieldType = "TextArea";
            else if (Constants.DisplayType.LOV.toString().equals(ad.getDisplayType())) {
                if (ad.getLookupCode() != null)
                    fieldType = "LookupField";
                else
                    fieldType = "ComboBox";
            } else
                fieldType = "TextField";
        } else if (type.equals("boolean")) {
            fieldType = "CheckBox";
        } else if (type.equals("Date")) {
            fieldType = "DateFieldDlg";
        }
        // The constructor already performs the SDK lookup and, for a custom UPDATE, reads the
        // existing SDC row. It can therefore throw before any value below is set.
        tcSDC moSDC = new tcSDC(ad, entityType, operation);
        moSDC.setString("sdc_name", colName);
        moSDC.setString("sdc_variant_type", type);
        // sdc_sql_length is set only when a size was derived, which covers string, boolean and int
        // but not Date or double.
        if (maxSize != null) {
            moSDC.setLong("sdc_sql_length", maxSize);
        }
        moSDC.setString("sdc_label", name);
        moSDC.setString("sdc_field_type", fieldType);
        moSDC.setLong("sdc_order", 1);
        moSDC.setString("sdc_default", "0");
        if (ad.getDefaultValue() != null) {
            moSDC.setString("sdc_default_value", String.valueOf(ad.getDefaultValue()));
        } else {
            moSDC.setString("sdc_default_value", null);
        }
        // The encryption flag is stored as "1" only when the value exactly equals the ENCRYPT
        // constant. Any other value gives "0".
        moSDC.setString("sdc_encrypted", ad.getEncryption().equals(Constants.Encryption.ENCRYPT.toString()) ? "1" : "0");
        moSDC.setString("sdc_version", "0");

        // Errors take precedence over rejections. If any error carries
        // DOBJ.CONTAINS_INVALID_CHARS, an InvalidCharacterException is thrown with every error
        // description concatenated without separators. With neither errors nor rejections, only
        // the display name is reported.
        if (!moSDC.save()) {
            tcError[] maoErrors = moSDC.getErrors();
            tcError[] maoRejections = moSDC.getRejections();
            StringBuffer errorString = new StringBuffer();
            if (maoErrors.length > 0) {
                boolean invalidCharError = false;
                for (tcError tcerror : maoErrors) {
                    if (tcerror.isCode.equalsIgnoreCase("DOBJ.CONTAINS_INVALID_CHARS"))
                        invalidCharError = true;
                    errorString.append(tcerror.isDescription);
                }
                if (invalidCharError)
                    throw new InvalidCharacterException(errorString.toString());
                throw new ConfigManagerException(errorString.toString());
            } else if (maoRejections.length > 0) {
                for (tcError tcerror : maoRejections) {
                    errorString.append(tcerror.isDescription);
                }
                throw new ConfigManagerException(errorString.toString());
            } else {
                throw new ConfigManagerException(ad.getDisplayName());
            }
        }
    }

    /**
     * SDC data object that writes the SDC row and its "Required" SDP row
     * through the Toplink unit of work.
     */
    private static class tcSDC extends com.thortech.xl.dataobj.tcSDC {
        /**
         * These four fields are set in the constructor and read by the save hooks. sdc is replaced
         * by the unit-of-work clone on insert and update.
         */
        private AttributeDefinition ad;
        private String sdkKey;
        private Operation operation;
        private Sdc sdc;

        public static enum Operation {
            INSERT, UPDATE, DELETE
        }

        public tcSDC(AttributeDefinition ad, Constants.Entity entityType, Operation operation) {
            super(XLDatabase.getInstance());
            this.ad = ad;
            // The key is resolved before getSdcRow runs, because the UPDATE and DELETE lookups
            // filter on it.
            sdkKey = getSdkKey(entityType.getTable());
            this.operation = operation;

            // operation and sdkKey must already be assigned, since getSdcRow branches on the first
            // and queries with the second.
            sdc = getSdcRow();
            if (null != sdc)
                initialize(sdc.getSdcKey(), sdkKey, new byte[]{});
        }

        /**
         * Reuses the session's active unit of work when there is one, so these writes join the
         * surrounding transaction. A new one is acquired only when none is active.
         */
        private UnitOfWork getActiveUnitOfWork() {
            Session session = Platform.getToplinkSession();
            UnitOfWork work = session.getActiveUnitOfWork();
            if (work == null)
                work = session.acquireUnitOfWork();
            return work;
        }

        @Override
        public boolean save() {

            // sdk_key is placed on the data object on every save path, including the
            // pre-update-only path below.
            super.setString("sdk_key", sdkKey);

            if (Operation.UPDATE.equals(operation) && !ad.isCustomAttribute()) {
                // non-custom attributes only run the pre-update event, nothing is saved
                updating();
                super.eventPreUpdate();
                // On this path, success means only that the pre-update event recorded no error or
                // rejection.
                return !hasError() && !hasReject();
            } else {
                return super.save();
            }
        }

        @Override
        protected boolean insertImplementation() {
            UnitOfWork work = getActiveUnitOfWork();
            // registerObject returns the working copy that the unit of work tracks. sdc is
            // reassigned so that updateSdc edits that copy rather than the original.
            sdc = (Sdc) work.registerObject(sdc);

            // A new Sdc has no key yet, so getSdpRow returns a fresh Sdp named "Required" instead
            // of querying.
            Sdp sdp = getSdpRow("Required", sdc);
            sdp = (Sdp) work.registerObject(sdp);

            updateSdc();
            updateSdp(sdp);
            return true;
        }

        @Override
        protected boolean updateImplementation() {
            UnitOfWork work = getActiveUnitOfWork();
            // For a custom attribute, sdc is the row read in getSdcRow. Registering it yields a
            // clone whose changes are written when the unit of work commits.
            sdc = (Sdc) work.registerObject(sdc);

            // An existing "Required" row is reused if found, and a new one is created otherwise.
            // In both cases updateSdp links it to the registered sdc.
            Sdp sdp = getSdpRow("Required", sdc);
            sdp = (Sdp) work.registerObject(sdp);

            updateSdc();
            updateSdp(sdp);
            return true;
        }

        @Override
        protected boolean deleteImplementation() {
            UnitOfWork work = getActiveUnitOfWork();

            // The "Required" property row is looked up through the stored sdc and deleted
            // alongside it in the same unit of work.
            Sdp sdp = getSdpRow("Required", sdc);
            work.deleteObject(sdp);

            work.deleteObject(sdc);
            return true;
        }

        /**
         * Copies the fields staged on the data object by saveSdcAndSdp into the entity. The
         * default value and the encryption flag are recomputed from ad rather than read back.
         * Create stamps are set only on INSERT, while update stamps are set on every call.
         */
        private void updateSdc() {
            Date now = Calendar.getInstance().getTime();
            String modifier = this.getLoggedUserKey();
            sdc.setSdkKey(sdkKey);
            sdc.setSdcName(this.getString("sdc_name"));
            sdc.setSdcVariantType(this.getString("sdc_variant_type"));
            sdc.setSdcSqlLength(this.getLong("sdc_sql_length"));
            sdc.setSdcLabel(this.getString("sdc_label"));
            sdc.setSdcFieldType(this.getString("sdc_field_type"));
            sdc.setSdcOrder(1);
            sdc.setSdcDefault(this.getString("sdc_default"));
            sdc.setSdcDefaultValue(ad.getDefaultValue() != null ? String.valueOf(ad.getDefaultValue()) : null);
            sdc.setSdcEncrypted(ad.getEncryption().equals(Constants.Encryption.ENCRYPT.toString()) ? "1" : "0");
            sdc.setSdcVersion(0);
            sdc.setSdcUpdate(now);
            sdc.setSdcUpdateby(modifier);
            if (Operation.INSERT.equals(operation)) {
                sdc.setSdcCreate(now);
                sdc.setSdcCreateby(modifier);
            }
        }

        /**
         * For an UPDATE of a custom attribute, the label is matched case-insensitively. For DELETE
         * it is matched exactly. Both match only within the resolved SDK key.
         */
        private Sdc getSdcRow() {
            Sdc sdc = null;

            switch (operation) {
                case INSERT:
                    sdc = new Sdc();
                    break;

                case UPDATE: {
                    // non-custom attributes get a fresh SDC object instead of the stored row
                    if (!ad.isCustomAttribute())
                        sdc = new Sdc();
                    else {
                        Session session = Platform.getToplinkSession();
                        ExpressionBuilder builder = new ExpressionBuilder();
                        Expression exp = builder.get("sdcLabel").toUpperCase()
                                .equal(builder.value(ad.getName()).toUpperCase())
                                .and(builder.get("sdkKey").equal(sdkKey));
                        sdc = (Sdc) session.readObject(Sdc.class, exp);
                        if (sdc == null) {
                            LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSdcRow", "Error due to no such record in SDC table, please check. " +
                                    "SDC_LABEL=" + ad.getName() + ", SDK_KEY=" + sdkKey);
                            // The message must keep NO_ENTRY_IN_SDC_MSG as its prefix, because
                            // deleteAttribute relies on it to treat the missing row as already
                            // deleted.
                            throw new RuntimeException(NO_ENTRY_IN_SDC_MSG + ". SDC_LABEL=" + ad.getName() + ", SDK_KEY=" + sdkKey);
                        }
                    }
                    break;
                }
                case DELETE: {
                    Session session = Platform.getToplinkSession();
                    ExpressionBuilder builder = new ExpressionBuilder();
                    Expression exp = builder.get("sdcLabel").equal(ad.getName()).and(builder.get("sdkKey").equal(sdkKey));
                    sdc = (Sdc) session.readObject(Sdc.class, exp);
                    if (sdc == null) {
                        LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSdcRow", "Error due to no such record in SDC table, please check. " +
                                "SDC_LABEL=" + ad.getName() + ", SDK_KEY=" + sdkKey);
                        throw new RuntimeException(NO_ENTRY_IN_SDC_MSG + ". SDC_LABEL=" + ad.getName() + ", SDK_KEY=" + sdkKey);
                    }
                    break;
                }
            }

            return sdc;
        }

        /**
         * Returns the stored property row for this SDC and name when the SDC has a key and a match
         * exists. Otherwise it returns a new, unsaved Sdp that carries only the property name.
         */
        private Sdp getSdpRow(String propName, Sdc sdc) {
            Sdp sdp = null;
            if (sdc.getSdcKey() != null) {
                Session session = Platform.getToplinkSession();
                ExpressionBuilder builder = new ExpressionBuilder();
                Expression exp = (builder.get("sdc").equal(sdc)).and(builder.get("propName").equal(propName));
                sdp = (Sdp) session.readObject(Sdp.class, exp);
            }
            if (sdp == null) {
                sdp = new Sdp();
                sdp.setPropName(propName);
            }
            return sdp;
        }

        /**
         * Always re-links the row to the current sdc and refreshes its update stamps. The
         * "Required" value is written as the string "true" or "false" from ad.isRequired.
         */
        private void updateSdp(Sdp sdp) {
            Date now = Calendar.getInstance().getTime();
            String modifier = this.getLoggedUserKey();
            if (Operation.INSERT.equals(operation)) {
                sdp.setCreatedOn(now);
                sdp.setCreatedBy(modifier);
            }

            sdp.setSdc(sdc);
            sdp.setUpdatedOn(now);
            sdp.setUpdatedBy(modifier);

            if ("Required".equals(sdp.getPropName())) {
                if (ad.isRequired())
                    sdp.setPropValue("true");
                else
                    sdp.setPropValue("false");
            }
        }

        /**
         * The SDK name is matched case-insensitively through the bound #name argument. Exactly one
         * row is required, so zero or several matches throw. The numeric key is returned in
         * decimal; for example, 12 gives "12".
         */
        private static String getSdkKey(String sdkName) {
            String query = "select sdk_key from sdk where UPPER(sdk_name)= UPPER(#name)";

            Vector arg = new Vector();
            arg.add(sdkName);
            Vector result = getQueryResult(query, arg);

            if (result != null && result.size() == 1) {
                DatabaseRecord record = (DatabaseRecord) result.get(0);
                Number sdkKey = (Number) record.get("SDK_KEY");
                String sdk = Integer.toString(sdkKey.intValue());
                return sdk;
            } else {
                throw new RuntimeException("Can not find the data in SDK table!. SDK_NAME=" + sdkName);
            }
        }

        /**
         * The single custom argument "name" is declared as a String and bound. Its value is taken
         * from the first element of arg, in the same order as addArgument.
         */
        private static Vector<DatabaseRecord> getQueryResult(String query, Vector arg) {
            Session session = Platform.getToplinkSession();
            SQLCall sqlCall = new SQLCall(query);
            sqlCall.setCustomSQLArgumentType("name", String.class);
            DataReadQuery readAllQuery = new DataReadQuery();
            readAllQuery.setCall(sqlCall);
            readAllQuery.addArgument("name");
            readAllQuery.bindAllParameters();
            Vector<DatabaseRecord> result = (Vector<DatabaseRecord>) session.executeQuery(readAllQuery, arg);
            return result;
        }

        @Override
        public boolean isOperationAllowed(String operation) throws Exception {
            // every operation is allowed
            return true;
        }

        @Override
        public boolean okayToUpdate() {
            return true;
        }

        public void deleteSDPs() {
        }
    }

    /**
     * Shared by the thrown messages in getSdcRow and the prefix check in deleteAttribute, so those
     * two uses must stay in step.
     */
    private static final String NO_ENTRY_IN_SDC_MSG = "Can not find the data in SDC table!";
}
