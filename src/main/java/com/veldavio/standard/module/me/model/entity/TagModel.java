/*
 * Jackson-mapped tag choices from the tags endpoint, one list per category.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The tags a user picks from when completing the profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagModel {
    /**
     * Any of the lists is null if the reply omits it, since no defaults are set.
     */
    private List<String> interestTags;
    private List<String> ageTags;
    private List<String> jobTags;

    public List<String> getInterestTags() {
        return interestTags;
    }

    public List<String> getAgeTags() {
        return ageTags;
    }

    public List<String> getJobTags() {
        return jobTags;
    }
}
