/*
 * Holds the policy info entries of a response on top of the inherited response content; callers
 * read and fill them through one lazily created list.
 */
package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for ListPoliciesResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPoliciesResponseType", propOrder = {
    "policyInfo"
})
public class ListPoliciesResponseType
    extends ResponseType
    implements Serializable
{

    // Stays null until first read or until unmarshalling fills it; each entry maps to one
    // policyInfo element, in list order.
    protected List<PolicyInfoType> policyInfo;

    /**
     * Gets the value of the policyInfo property.
     * 
     */
    public List<PolicyInfoType> getPolicyInfo() {
        // Creating the list here means callers never get null, and since there is no setter they
        // add entries through the returned list.
        if (policyInfo == null) {
            policyInfo = new ArrayList<PolicyInfoType>();
        }
        // Returns the live list, so the caller's changes are what gets marshalled.
        return this.policyInfo;
    }

}
