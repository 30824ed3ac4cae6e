/*
 * Stand-in for the IASP client SDK, which cannot be had: the criteria that identify a user.
 */
package com.selvetor.service.iasp.util.query;

public class Criteria {

    private EqualCriterion criterion;

    public EqualCriterion getCriterion() {
        return criterion;
    }

    public void setCriterion(EqualCriterion criterion) {
        this.criterion = criterion;
    }
}
