/*
 * Holds four lists prepared for a request: containers and attributes to delete, for the
 * beneficiary and for the target entity. Setters store the given list reference and getters return
 * it as is, so every holder of that reference sees the same list. Each field stays null until it
 * is set.
 */
package oracle.iam.request.impl;

import java.util.List;

import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntityAttribute;

public class PrePopulatedRequestData {
    /**
     * Typed as List<Object>, so nothing here checks what kind of container each element is.
     */
    private List<Object> beneficiaryContainerList = null;
    private List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete = null;
    /**
     * Like the beneficiary list, this is typed as List<Object> with no element checks here.
     */
    private List<Object> targetEntityContainerList = null;
    private List<RequestEntityAttribute> targetEntityAttributesToDelete = null;
    public PrePopulatedRequestData() {
        super();
    }

    public List<Object> getBeneficiaryContainerList() {
        return beneficiaryContainerList;
    }

    public void setBeneficiaryContainerList(List<Object> beneficiaryContainerList) {
        this.beneficiaryContainerList = beneficiaryContainerList;
    }

    public List<RequestBeneficiaryEntityAttribute> getBeneficiaryAttributesToDelete() {
        return beneficiaryAttributesToDelete;
    }

    public void setBeneficiaryAttributesToDelete(List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete) {
        this.beneficiaryAttributesToDelete = beneficiaryAttributesToDelete;
    }

    public List<Object> getTargetEntityContainerList() {
        return targetEntityContainerList;
    }

    public void setTargetEntityContainerList(List<Object> targetEntityContainerList) {
        this.targetEntityContainerList = targetEntityContainerList;
    }

    public List<RequestEntityAttribute> getTargetEntityAttributesToDelete() {
        return targetEntityAttributesToDelete;
    }

    public void setTargetEntityAttributesToDelete(List<RequestEntityAttribute> targetEntityAttributesToDelete) {
        this.targetEntityAttributesToDelete = targetEntityAttributesToDelete;
    }



}
