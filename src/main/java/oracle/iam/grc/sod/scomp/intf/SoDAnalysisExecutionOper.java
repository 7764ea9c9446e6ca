/*
 * Declares the analysis execution component. initialize receives the identity store's and engine's
 * contexts, the callback, configuration registry, locale and SIL context, so later calls pass only
 * inputs or references. The synchronous start returns results at once, while the asynchronous
 * start returns references. Results for those references are fetched either as SoDAnalysisResult
 * objects or as raw strings, each with or without an explicit reference array.
 * RegistrationQueryEngine makes a component a system type's analysis component when its class
 * implements this interface.
 */
package oracle.iam.grc.sod.scomp.intf;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * A service component that runs SoD analyses on a SoD engine, at once or asynchronously.
 */
public interface SoDAnalysisExecutionOper {

    void initialize(SystemContext idMSystemContext, SystemContext soDEngineContext,
        CallBackIdMOper idmCallback, SILConfigXMLRegistry configRegistry, Locale consumerLocale,
        SILContext silCtx) throws SILServiceComponentException;

    SoDAnalysisResult[] startPreventiveSynConflictSimulation(SoDAnalysisInput[] sodInputData)
        throws SILServiceComponentException;

    AsynchAnalysisReference[] startPreventiveAsynchConflictSimulation(
        SoDAnalysisInput[] soDAnalysisInput) throws SILServiceComponentException;

    SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult()
        throws SILServiceComponentException;

    SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(
        AsynchAnalysisReference[] openRequests) throws SILServiceComponentException;

    String[] getPreventAsynchConflictSimResultRaw() throws SILServiceComponentException;

    String[] getPreventAsynchConflictSimResultRaw(AsynchAnalysisReference[] openRequests)
        throws SILServiceComponentException;

    LookupResultSet lookup(Map filter, SystemContext sodCtx, String operationName)
        throws SILServiceComponentException;
}
