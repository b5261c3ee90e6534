package com.veldavio.standard.module.me.model.entity;

import java.util.List;

/**
 * The tags a profile picks from: interests (several, ';'-joined in the profile), age and job.
 */
public class TagModel {

    private List<String> interestTags;

    private List<String> ageTags;

    private List<String> jobTags;

    public List<String> getInterestTags() {
        return interestTags;
    }

    public void setInterestTags(List<String> interestTags) {
        this.interestTags = interestTags;
    }

    public List<String> getAgeTags() {
        return ageTags;
    }

    public void setAgeTags(List<String> ageTags) {
        this.ageTags = ageTags;
    }

    public List<String> getJobTags() {
        return jobTags;
    }

    public void setJobTags(List<String> jobTags) {
        this.jobTags = jobTags;
    }
}
