/*
 * Checks the scan definition manager's rules in a single test. A definition keeps the policy ids
 * of its selection criteria, and a second definition with the same name is refused. A definition
 * that a scan run refers to cannot be deleted and is still there after the refused delete.
 */
package oracle.iam.ida.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import oracle.iam.ida.api.ScanDefinitionManager;
import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.vo.PolicySelectionCriteria;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;

import org.junit.Test;

/**
 * Identity audit scan definitions: stored with their policy selection, unique by name, and kept
 * while a scan run refers to them.
 */
public class ScanDefinitionManagerImplTest {

    @Test
    public void definitionKeepsItsCriteriaIsUniqueByNameAndStaysWhileItHasRuns() throws Exception {
        ScanDefinitionManager manager = Platform.getService(ScanDefinitionManager.class);
        ScanDefinition definition = new ScanDefinition();
        definition.setName("weekly");
        PolicySelectionCriteria policies = new PolicySelectionCriteria();
        policies.setPolicyIds(Collections.singleton("7"));
        definition.setPolicySelectionCriteria(policies);
        // The id from create is the key for reading the definition back, for the run's reference
        // and for the delete.
        String id = manager.create(definition).getEntityId();
        assertEquals(Collections.singleton("7"), manager.getDetails(id, null).getPolicySelectionCriteria().getPolicyIds());

        ScanDefinition again = new ScanDefinition();
        again.setName("weekly");
        try {
            // Only the name is set here; the name alone is enough for AlreadyExistsException.
            manager.create(again);
            fail("second definition of the same name");
        } catch (AlreadyExistsException e) {
        }

        ScanRun run = new ScanRun();
        run.setName("weekly-1");
        run.setScanDefinitionId(id);
        // The run is created directly through the helper, not the manager, only so that the
        // definition has a run referring to it.
        EntityTypeManagerHelper.createEntity(run);
        try {
            manager.delete(id);
            fail("definition with a run deleted");
        } catch (IDAEngineException e) {
            // After the refused delete, the definition must still be readable under the same id.
            assertEquals(id, manager.getDetails(id, null).getEntityId());
        }
    }
}
