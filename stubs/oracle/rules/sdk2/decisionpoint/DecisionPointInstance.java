// Stand-in for oracle.rules.sdk2.decisionpoint.DecisionPointInstance, from the business rules API (no registry serves it).
package oracle.rules.sdk2.decisionpoint;

/** Stand-in class; holds only the members that the project calls. */
public class DecisionPointInstance {
}
