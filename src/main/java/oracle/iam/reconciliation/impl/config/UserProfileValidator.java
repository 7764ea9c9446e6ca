/*
 * Validates a user reconciliation profile. It runs the base checks and the name/column mapping
 * checks, then checks that four required user columns are mapped. That last check runs only for
 * profiles other than "Xellerate User" or names ending in "/Xellerate User", and it logs a warning
 * instead of failing.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.exception.ConfigException;

public class UserProfileValidator extends ProfileValidator {

    @Override
    protected void validate(Profile profile) {
        super.validate(profile);
        validateDescNameColNameAndMapping(profile);
        // These are OIM field (column) names, the same form as the required-column list below.
        List<TargetAttribute> mapping = profile.getForm().getMappedAttributes();
        List<String> mappedOIMColNames = new ArrayList<String>();
        for (TargetAttribute attrib : mapping) {
            mappedOIMColNames.add(attrib.getOIMAttribute().getFieldName());
        }
        if(!"Xellerate User".equals(profile.getName()) && !profile.getName().endsWith("/Xellerate User")){
            try{
                validateMappingExistsForNotNullColumns(profile, mappedOIMColNames);
            } catch(ConfigException ce){
                // Catching the exception here means missing mappings only produce a warning.
                LoggerHolder.LOGGER.log(Level.WARNING, "IAM-5010000", "The profile might be corrupt and could possibly cause reconciliation failure :: " + ce.getMessage() );
            }
        }
    }

    private void validateMappingExistsForNotNullColumns(Profile profile, Collection<String> mappedOIMColNames) {
        String[] colNames =
            {"ACT_KEY", "USR_LAST_NAME", "USR_TYPE", "USR_EMP_TYPE"};
        List<String> notNullColumns = new ArrayList<String>(Arrays.asList(colNames));
        // The check is case-sensitive. For example, with ACT_KEY and USR_LAST_NAME mapped, it
        // throws and lists [USR_TYPE, USR_EMP_TYPE].
        notNullColumns.removeAll(mappedOIMColNames);
        if (notNullColumns.size() > 0)
            throw new ConfigException("Profile :" + profile.getName() + " Missing mappings for: " +
                                notNullColumns);
    }
}
