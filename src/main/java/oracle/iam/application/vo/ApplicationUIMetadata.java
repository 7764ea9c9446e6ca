/*
 * Carries the choice lists that the application onboarding screens show, as a plain serializable
 * bean. Every field is a list that starts as null and is stored and returned by reference, with no
 * copying or checks. The four job parameter lists hold required reconciliation job parameters
 * split by job type: full, incremental, delete and entitlement.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * What the application onboarding screens offer: the recon situations and responses, job modes and parameter types, flags, data types, user attributes, operators and the required parameters of each recon job.
 */
public class ApplicationUIMetadata implements Serializable {

    /**
     * Fixed version of the serialized form; changing it makes instances serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are plain strings, not the Condition and Action enums, so nothing here checks that a
     * name is known. Condition.enumOf and Action.enumOf convert such names ignoring case and throw
     * IllegalArgumentException on unknown ones.
     */
    private List<String> reconSituations;
    private List<String> reconResponses;
    private List<String> reconJobModes;
    private List<String> advanceFlags;
    private List<String> jobParamDataTypes;
    /**
     * The bean property takes the getter's spelling, identityuserattributes, so renaming the
     * getter changes the name any property-based binding sees.
     */
    private List<String> identityuserattributes;
    /**
     * There is one list per job type. An empty list and null are separate states here, as nothing
     * turns one into the other.
     */
    private List<ReconJobParameter> fullTypeJobReqParams;
    private List<ReconJobParameter> incrementalTypeJobReqParams;
    private List<ReconJobParameter> deleteTypeJobReqParams;
    private List<ReconJobParameter> entitlementTypeJobReqParams;
    /**
     * ruleOperator matches the String field of the same name in CorrelationRule, which joins a
     * rule's elements and child rules.
     */
    private List<String> ruleElementOperator;
    private List<String> ruleOperator;
    /**
     * This list holds LookupValue objects rather than strings, unlike the other choice lists here.
     */
    private List<LookupValue> catalogRiskLevelCodeDecodeValueSet;
    private List<String> dataTypes;

    /**
     * Like every accessor here, it returns the stored list itself, so changes a caller makes to it
     * show in this object.
     */
    public List<String> getReconSituations() {
        return reconSituations;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to it show here
     * too.
     */
    public void setReconSituations(List<String> reconSituations) {
        this.reconSituations = reconSituations;
    }

    public List<String> getReconResponses() {
        return reconResponses;
    }

    public void setReconResponses(List<String> reconResponses) {
        this.reconResponses = reconResponses;
    }

    public List<String> getReconJobModes() {
        return reconJobModes;
    }

    public void setReconJobModes(List<String> reconJobModes) {
        this.reconJobModes = reconJobModes;
    }

    public List<String> getAdvanceFlags() {
        return advanceFlags;
    }

    public void setAdvanceFlags(List<String> advanceFlags) {
        this.advanceFlags = advanceFlags;
    }

    public List<String> getJobParamDataTypes() {
        return jobParamDataTypes;
    }

    public void setJobParamDataTypes(List<String> jobParamDataTypes) {
        this.jobParamDataTypes = jobParamDataTypes;
    }

    public List<String> getIdentityuserattributes() {
        return identityuserattributes;
    }

    public void setIdentityuserattributes(List<String> identityuserattributes) {
        this.identityuserattributes = identityuserattributes;
    }

    public List<ReconJobParameter> getFullTypeJobReqParams() {
        return fullTypeJobReqParams;
    }

    public void setFullTypeJobReqParams(List<ReconJobParameter> fullTypeJobReqParams) {
        this.fullTypeJobReqParams = fullTypeJobReqParams;
    }

    public List<ReconJobParameter> getIncrementalTypeJobReqParams() {
        return incrementalTypeJobReqParams;
    }

    public void setIncrementalTypeJobReqParams(List<ReconJobParameter> incrementalTypeJobReqParams) {
        this.incrementalTypeJobReqParams = incrementalTypeJobReqParams;
    }

    public List<ReconJobParameter> getDeleteTypeJobReqParams() {
        return deleteTypeJobReqParams;
    }

    public void setDeleteTypeJobReqParams(List<ReconJobParameter> deleteTypeJobReqParams) {
        this.deleteTypeJobReqParams = deleteTypeJobReqParams;
    }

    public List<ReconJobParameter> getEntitlementTypeJobReqParams() {
        return entitlementTypeJobReqParams;
    }

    public void setEntitlementTypeJobReqParams(List<ReconJobParameter> entitlementTypeJobReqParams) {
        this.entitlementTypeJobReqParams = entitlementTypeJobReqParams;
    }

    public List<String> getRuleElementOperator() {
        return ruleElementOperator;
    }

    public void setRuleElementOperator(List<String> ruleElementOperator) {
        this.ruleElementOperator = ruleElementOperator;
    }

    public List<String> getRuleOperator() {
        return ruleOperator;
    }

    public void setRuleOperator(List<String> ruleOperator) {
        this.ruleOperator = ruleOperator;
    }

    public List<LookupValue> getCatalogRiskLevelCodeDecodeValueSet() {
        return catalogRiskLevelCodeDecodeValueSet;
    }

    public void setCatalogRiskLevelCodeDecodeValueSet(List<LookupValue> catalogRiskLevelCodeDecodeValueSet) {
        this.catalogRiskLevelCodeDecodeValueSet = catalogRiskLevelCodeDecodeValueSet;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public void setDataTypes(List<String> dataTypes) {
        this.dataTypes = dataTypes;
    }
}
