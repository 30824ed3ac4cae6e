/*
 * Stand-in for the IASP client SDK, which cannot be had: a criterion that a key equals a value.
 */
package com.selvetor.service.iasp.util.query;

public class EqualCriterion {

    private final String key;
    private final String value;

    public EqualCriterion(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
