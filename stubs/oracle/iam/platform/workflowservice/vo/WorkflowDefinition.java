// Stand-in for the host platform's oracle.iam.platform.workflowservice.vo.WorkflowDefinition.
package oracle.iam.platform.workflowservice.vo;

/**
 * A workflow registered with the workflow service.
 */
public class WorkflowDefinition {
    private String name;
    private String category;
    private String operationID;
    private String serviceName;
    private String payLoadID;
    private String providerType;
    private boolean enabled;
    private String listOfTasks;

    public WorkflowDefinition() {
    }

    /**
     * A definition from its details in this order: name, category, providerType, serviceName,
     * domainName, version, payLoadID, operationID, listOfTasks. Its name is domainName/name!version;
     * it is enabled.
     */
    public WorkflowDefinition(String[] details) {
        name = details[4] + "/" + details[0] + "!" + details[5];
        category = details[1];
        providerType = details[2];
        serviceName = details[3];
        payLoadID = details[6];
        operationID = details[7];
        listOfTasks = details[8];
        enabled = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPayLoadID() {
        return payLoadID;
    }

    public void setPayLoadID(String payLoadID) {
        this.payLoadID = payLoadID;
    }

    public String getProviderType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getListOfTasks() {
        return listOfTasks;
    }

    public void setListOfTasks(String listOfTasks) {
        this.listOfTasks = listOfTasks;
    }
}
