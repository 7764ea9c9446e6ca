package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.scheduledtasks.impl.CertificationCreationContextImpl;
import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.Constants;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The certification creation job: the stored definition it is named decides which certifications
 * it creates, and one it can't create from fails it.
 */
public class CertificationCreationTaskTest {

    private static String run(String name, int type, Integer criteriaType) throws Exception {
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName(name);
        definition.setCertificationType(type);
        definition.setMainReviewerId(CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER);
        BasicSelectionCriteria criteria = new BasicSelectionCriteria();
        criteria.setCriteriaType(criteriaType);
        definition.setBasicSelectionCriteria(criteria);
        Platform.getService(CertificationAdministrationService.class).saveCertificationDefinition(definition);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Certification Definition Name", name);
        try {
            new CertificationCreationTask().execute(params);
            fail("the task created certifications of " + name);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static CertificationCreationContext limit(String value) {
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("OIM.CertificationThreadLimit");
        property.setPtyValue(value);
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        try {
            CertificationCreationContext context = new CertificationCreationContextImpl();
            new CertificationCreationTask().configureContextForWorkManager(context);
            return context;
        } finally {
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(property);
        }
    }

    @Test
    public void theThreadLimitSizesHelpersThenWorkersAndNonPositiveSizesKeepTheCurrentOnes() {
        CertificationCreationContext context = limit("3:5");
        assertEquals(3, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(5, context.getBatchWorkerSemaphore().availablePermits());
        context = limit("0:-2");
        assertEquals(3, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(5, context.getBatchWorkerSemaphore().availablePermits());
        context = limit("4");
        assertEquals(4, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(4, context.getBatchWorkerSemaphore().availablePermits());
    }

    @Test
    public void aDefinitionOfAnUnknownTypeOrOfUsersSelectedByRoleFailsTheTask() throws Exception {
        String unknownType = run("Auditors review", 7, Constants.SELECTION_CRITERIA_TYPE_USER);
        assertTrue(unknownType, unknownType.contains("IAM-8030001"));
        String byRole = run("Managers review", 3, Constants.SELECTION_CRITERIA_TYPE_ROLE);
        assertTrue(byRole, byRole.contains("IAM-8030005"));
    }
}
