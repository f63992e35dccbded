package com.dravilix.topvideo.core.videoparse.video;

/**
 * Lists quality levels, each paired with the lowercase string that value() returns.
 */
public enum VideoDefinition {
    Normal("normal"), High("high"), Super("super");
    private String definition;
    private VideoDefinition(String definition) {
        this.definition = definition;
    }
    /**
     * Returns the stored text, for example "high" for High.
     */
    public String value(){
        return definition;
    }
}
