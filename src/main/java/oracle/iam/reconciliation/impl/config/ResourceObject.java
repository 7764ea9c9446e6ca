/*
 * Holds a resource object's key, name, type and orderFor resource type. All four are set once in
 * the constructor and exposed only through getters.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.ResourceType;

public class ResourceObject {

	private ResourceType type;

	private ResourceType orderFor;

	private Long key;

	private String name;

	public ResourceObject(Long key, String name, ResourceType type, ResourceType orderFor) {
		this.key = key;
		this.name = name;
		this.type = type;
		this.orderFor = orderFor;
	}

	public String getName() {
		return this.name;
	}

	public Long getKey() {
		return this.key;
	}

	public ResourceType getType() {
		return type;
	}

	public ResourceType getOrderFor() {
		return orderFor;
	}

}
