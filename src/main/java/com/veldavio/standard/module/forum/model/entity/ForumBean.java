/*
 * Only a holder for two nested entity types, each read by Jackson through its getters with unknown
 * properties ignored. Both are Serializable, so one can be passed whole in an Intent or Bundle.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The forum's events and groups.
 */
public class ForumBean {

    /** A food event: its kind (PICTURE, POST or WORD) and state (STARTING, ENDING or WAITING). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityBean implements Serializable {
        private int activityId;
        private String name;
        /**
         * type and activityStatus are plain strings; the values named above are not checked here.
         */
        private String type;
        private String activityDesc;
        private String coverPicture;
        private String activityStatus;

        public int getActivityId() {
            return activityId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getActivityDesc() {
            return activityDesc;
        }

        public String getCoverPicture() {
            return coverPicture;
        }

        public String getActivityStatus() {
            return activityStatus;
        }
    }

    /** A forum group; the ones with isShowStatus are offered in the group panel. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupBean implements Serializable {
        private int groupId;
        private String name;
        /**
         * Read through isShowStatus, which Jackson maps to the property showStatus; it is false
         * when the answer omits it.
         */
        private boolean showStatus;

        public int getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public boolean isShowStatus() {
            return showStatus;
        }
    }
}
