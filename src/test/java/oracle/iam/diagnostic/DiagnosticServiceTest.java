/*
 * Checks that the diagnostic service reports the default user name policy: the class name set in
 * the system property, a newline, and then a description key built from the class's simple name.
 */
package oracle.iam.diagnostic;

import static org.junit.Assert.assertEquals;

import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.diagnostic.api.DiagnosticService;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The diagnostic service names the default user name policy and gives its description.
 */
public class DiagnosticServiceTest {

    @Test
    public void userNamePolicyDetailsNameTheDefaultPolicy() throws Exception {
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("XL.DefaultUserNamePolicyImpl");
        property.setPtyValue("oracle.iam.identity.usermgmt.impl.plugins.LastNamePolicy");
        // The property is put only in the repository's cache, and the finally block removes it
        // again, so nothing is persisted.
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        try {
            // "LastNamePolicy_DESCRIPTION" is the simple class name with "_DESCRIPTION" appended,
            // joined to the full class name by a newline.
            assertEquals("oracle.iam.identity.usermgmt.impl.plugins.LastNamePolicy\nLastNamePolicy_DESCRIPTION",
                Platform.getService(DiagnosticService.class).getUserNameGenPolicy());
        } finally {
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(property);
        }
    }
}
