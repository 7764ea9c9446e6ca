package oracle.iam.provisioning.util;

import static org.junit.Assert.assertEquals;

import oracle.iam.provisioning.ProvisioningTables;

import org.junit.Test;

/**
 * The names generated for the entities of a disconnected application instance.
 */
public class DisconnectedResourceUtilTest {

    private static final String OBJECT_OF_NAME = "SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?";

    @Test
    public void aNameIsCutToItsLengthAndNumberedUntilNoEntityHasIt() throws Exception {
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1570, 'Payroll'), (1571, 'Payroll1')");
        assertEquals("Payroll2", DisconnectedResourceUtil.getReplacementString("Payroll", null, 8, OBJECT_OF_NAME, true));
        assertEquals("Payrol1", DisconnectedResourceUtil.getReplacementString("Payroll", null, 7, OBJECT_OF_NAME, true));
        assertEquals("Payroll Form", DisconnectedResourceUtil.getReplacementString("Payroll", "Form", 255, "", false));
        assertEquals("Payroll", DisconnectedResourceUtil.removeSpecialChar("Pay-roll!"));
    }
}
