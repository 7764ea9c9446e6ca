/*
 * Holds no state: every public method fetches the SILService from Platform and returns its answer
 * as is, and any exception the service throws reaches the caller unchanged.
 */
package oracle.iam.grc.sod;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.api.SILService;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.platform.Platform;

/**
 * The entry through which the server's SoD checks reach the SoD integration layer: each call is
 * handed to the platform's SILService. The consumer locale and the last flag that the callers
 * pass are not taken by the service, so they change nothing here.
 */
public class SoDInvocationRuntimeEngine {

    /**
     * The service is looked up on each call rather than kept in a field, so nothing here depends
     * on the platform being ready when the class loads.
     */
    private static SILService service() {
        return Platform.getService(SILService.class);
    }

    /**
     * The two exceptions let callers tell a general SIL failure apart from a topology that is
     * missing or does not fit the request.
     */
    public static SILTopology getIdsFromTopology(String topologyName)
        throws SILException, SILTopologyException {
        return service().getIdsFromTopology(topologyName);
    }

    /**
     * The answer depends on the registration id alone, which the service resolves to a SoD
     * context.
     */
    public static boolean isSynch(long sodCtxRegID, Locale consumerLocale)
        throws SILException, SILRegistrationException {
        return service().isSynch(sodCtxRegID);
    }

    /**
     * The raw map and the three registration ids go to the service in the same order; nothing is
     * checked or copied here.
     */
    public static SoDAnalysisInput[] getDataTransformationInput(Map rawInput, long idmSysCtxRegID,
        long sodCtxRegID, long srcCtxRegId, Locale consumerLocale)
        throws SILRegistrationException, SILException, SILInfrastructureException {
        return service().getDataTransformationInput(rawInput, idmSysCtxRegID, sodCtxRegID, srcCtxRegId);
    }

    /**
     * Results come back in one call; nothing is retried or wrapped on failure.
     */
    public static SoDAnalysisResult[] executeSynchronousSoDSimulation(SoDAnalysisInput[] sodInputData,
        long idmSysCtxRegID, long sodCtxRegID, Locale consumerLocale, boolean flag)
        throws SILException, SILRegistrationException, SILInfrastructureException,
        SILServiceComponentException {
        return service().executeSynchronousSoDSimulation(sodInputData, idmSysCtxRegID, sodCtxRegID);
    }

    /**
     * Returns references instead of results;
     * SILService.getPreventiveAsynchConflictSimulationResult takes such references with the same
     * two registration ids.
     */
    public static AsynchAnalysisReference[] executeAsynchronousSoDSimulation(
        SoDAnalysisInput[] sodInputData, long idmSysCtxRegID, long sodCtxRegID,
        Locale consumerLocale, boolean flag) throws SILException, SILInfrastructureException,
        SILRegistrationException, SILServiceComponentException {
        return service().executeAsynchronousSoDSimulation(sodInputData, idmSysCtxRegID, sodCtxRegID);
    }
}
