/*
 * Covers two sides: the analysis side that SoDInvocationRuntimeEngine forwards to (topology
 * lookup, the synchronous check, input transformation, synchronous and asynchronous analyses and
 * collection of asynchronous results), and the registration side for system types, system contexts
 * and service components. Registered objects are named by long ids, and every analysis method
 * takes the identity store's and the SoD engine's context ids as a pair.
 */
package oracle.iam.grc.sod.api;

import java.util.List;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILDBException;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;

/**
 * The service of the SoD integration layer: registers the systems and service components that
 * take part in SoD checks, and runs SoD analyses between an identity store and a SoD engine.
 */
public interface SILService {

    SILTopology getIdsFromTopology(String topologyName) throws SILException, SILTopologyException;

    boolean isSynch(long sodCtxRegID) throws SILException, SILRegistrationException;

    SoDAnalysisInput[] getDataTransformationInput(Map rawInput, long idmSysCtxRegID,
        long sodCtxRegID, long srcCtxRegId)
        throws SILRegistrationException, SILException, SILInfrastructureException;

    SoDAnalysisResult[] executeSynchronousSoDSimulation(SoDAnalysisInput[] sodInputData,
        long idmSysCtxRegID, long sodCtxRegID) throws SILException, SILRegistrationException,
        SILInfrastructureException, SILServiceComponentException;

    AsynchAnalysisReference[] executeAsynchronousSoDSimulation(SoDAnalysisInput[] sodInputData,
        long idmSysCtxRegID, long sodCtxRegID) throws SILException, SILInfrastructureException,
        SILRegistrationException, SILServiceComponentException;

    /**
     * Collects results for references that executeAsynchronousSoDSimulation returned, with the
     * same two context ids passed again.
     */
    SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(
        AsynchAnalysisReference[] openRequests, long idmSysCtxRegID, long sodCtxRegID)
        throws SILException, SILInfrastructureException, SILRegistrationException,
        SILServiceComponentException;

    LookupResultSet getSystemIds() throws SILDBException;

    /**
     * Returns a long id; registerSystemContext names its system type by such a long id.
     */
    long registerSystemType(String typeName, String systemTypeName)
        throws SILRegistrationException;

    long registerSystemContext(long systemTypeId, String systemInstanceName, Map connectionParams)
        throws SILRegistrationException;

    /**
     * Takes no arguments, so the components it registers come from the implementation's own
     * settings.
     */
    void registerScomps() throws SILRegistrationException;

    /**
     * Returns a raw list whose element type is left to the implementation.
     */
    List getServiceCompData() throws SILRegistrationException;

    List getSystemTypeData() throws SILRegistrationException;
}
