// Stand-in for oracle.rules.sdk2.decisionpoint.DecisionPointBuilder, from the business rules API (no registry serves it).
package oracle.rules.sdk2.decisionpoint;

import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.repository.DictionaryFQN;

/** Builds a decision point: a decision function of a dictionary, given by the dictionary or its name. */
public class DecisionPointBuilder {

    private String function;

    private RuleDictionary dictionary;

    private DictionaryFQN dictionaryName;

    public DecisionPointBuilder with(String function) {
        this.function = function;
        return this;
    }

    public DecisionPointBuilder with(RuleDictionary dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public DecisionPointBuilder with(DictionaryFQN dictionaryName) {
        this.dictionaryName = dictionaryName;
        return this;
    }

    public DecisionPoint build() throws SDKException {
        if (function == null || (dictionary == null && dictionaryName == null)) {
            throw new SDKException("A decision point needs a decision function and a dictionary");
        }
        return new DecisionPoint(function);
    }
}
