package oracle.iam.identity.orgmgmt.impl;

import java.util.List;

/**
 * This is Result class which has details about status of operation and
 * affected elements
 *
 *
 */
public class Result<E> {

    private boolean status; // if operation was success or failure
    private List<E> elements; // list of affected elements

    /**
     * The list is stored as given, so later changes to it show through getElements.
     */
    public Result(boolean status, List<E> elements) {

        this.status = status;
        this.elements = elements;
    }

    public List<E> getElements() {

        return elements;
    }

    public boolean getStatus() {

        return status;
    }

}
