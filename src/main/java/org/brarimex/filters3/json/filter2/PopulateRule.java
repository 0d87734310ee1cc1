package org.brarimex.filters3.json.filter2;

/**
 * Names the key whose value is copied and the key that receives it.
 */
public class PopulateRule {
    private String sourceKey;
    private String targetKey;

    /**
     * Holds both key names as given; neither is checked or changed.
     */
    public PopulateRule(String sourceKey, String targetKey) {
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    public String getSourceKey() {
        return this.sourceKey;
    }

    public String getTargetKey() {
        return this.targetKey;
    }
}
