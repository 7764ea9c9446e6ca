/*
 * Declares the data transformation component. initialize hands it its registered ServiceComponent,
 * the configuration registry and the consumer locale. transformInput maps an input map and a
 * context registration id to an array of SoDAnalysisInput, and transformOutput renders a result as
 * a string. The two object-level methods also receive the identity store's and engine's contexts
 * plus the callback component. RegistrationQueryEngine selects a transformation component by
 * testing its class against this interface.
 */
package oracle.iam.grc.sod.scomp.intf;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * A service component that turns the identity store's data into a SoD engine's input, and the
 * engine's results back.
 */
public interface IdMvsSoDDataTransformationOper {

    void initialize(ServiceComponent dataTransformationSComp, SILConfigXMLRegistry configRegistry,
        Locale consumerLocale) throws SILServiceComponentException;

    SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID)
        throws SILServiceComponentException;

    String transformOutput(SoDAnalysisResult sodResult);

    SoDAnalysisInput transformSoDAnalysisInput(SoDAnalysisInput soDAnalysisInput,
        SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback,
        SILContext silContext) throws SILServiceComponentException;

    SoDAnalysisResult transformSoDAnalysisResult(SoDAnalysisResult soDAnalysisResult,
        SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback)
        throws SILServiceComponentException;
}
