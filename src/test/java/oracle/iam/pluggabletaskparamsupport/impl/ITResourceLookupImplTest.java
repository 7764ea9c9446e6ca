/*
 * Inserts IT resource rows straight into the provisioning tables and asks the scheduler service
 * for a job parameter of type ITResource by name. A known name gives an ITResource with its name
 * and its parameters' values. An unknown name raises JobParameterNotFoundException.
 */
package oracle.iam.pluggabletaskparamsupport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.ITResourceParameter;

import org.junit.Test;

/**
 * The IT resource task parameter plug-in, as the scheduler service hands a job parameter of type ITResource
 * to the plug-in its configuration names: an IT resource found by its name, with the
 * values its parameters have (empty for one without a value).
 */
public class ITResourceLookupImplTest {

    @Test
    public void anItResourceIsGivenWithItsParameterValues() throws Exception {
        // One type, Mail Server, with two parameter definitions, Host and Port, and one resource,
        // mail6363, of that type; only Host gets a value row.
        ProvisioningTables.execute("INSERT INTO SVD (SVD_KEY, SVD_SVR_TYPE) VALUES (6360, 'Mail Server')",
                "INSERT INTO SPD (SPD_KEY, SVD_KEY, SPD_FIELD_NAME) VALUES (6361, 6360, 'Host'), (6362, 6360, 'Port')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME, SVD_KEY) VALUES (6363, 'mail6363', 6360)",
                "INSERT INTO SVP (SVP_KEY, SVR_KEY, SPD_KEY, SVP_FIELD_VALUE) VALUES (6364, 6363, 6361, 'smtp.example')");
        ITResource resource = (ITResource) Platform.getService(SchedulerService.class).getJobParameter("mail6363", "ITResource")
                .getValue();
        assertEquals("mail6363", resource.getName());
        List<ITResourceParameter> parameters = resource.getParameters();
        // The assertions expect Host first and Port second.
        assertEquals("Host=smtp.example", parameters.get(0).getKey() + "=" + parameters.get(0).getValue());
        // Port has no value row, so its value must read as an empty string.
        assertEquals("Port=", parameters.get(1).getKey() + "=" + parameters.get(1).getValue());
    }

    @Test
    public void aNameOfNoItResourceIsNotFound() throws Exception {
        // A resource named print6371 exists, but the lookup asks for print6372, a name with no
        // row.
        ProvisioningTables.execute("INSERT INTO SVD (SVD_KEY, SVD_SVR_TYPE) VALUES (6370, 'Print Server')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME, SVD_KEY) VALUES (6371, 'print6371', 6370)");
        try {
            Platform.getService(SchedulerService.class).getJobParameter("print6372", "ITResource");
            fail("an IT resource was given");
        } catch (JobParameterNotFoundException e) {
            // The message holds the error code alone.
            assertEquals("IAM-2020002", e.getMessage());
        }
    }
}
