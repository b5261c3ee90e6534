/*
 * A reward record read from JSON: reward and account ids, whether it was received, its scene and
 * type, a tracking number, a picture and nested activity details in Extra. Jackson skips unknown
 * properties both here and in Extra. The fields are public and also have getters and setters.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPrizeProfile {

    public int rewardId;
    public int accountId;
    /**
     * Defaults to false when the JSON omits it.
     */
    public boolean receivedStatus;
    public String rewardScene;
    public String rewardType;
    public String trackingNo;
    public String rewardPicture;
    /**
     * Null when the JSON has no extra object; toString then prints "extra=null".
     */
    public Extra extra;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public boolean isReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(boolean receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public String getRewardScene() {
        return rewardScene;
    }

    public void setRewardScene(String rewardScene) {
        this.rewardScene = rewardScene;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }

    public String getRewardPicture() {
        return rewardPicture;
    }

    public void setRewardPicture(String rewardPicture) {
        this.rewardPicture = rewardPicture;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // trackingNo is printed without quotes, while the other string fields are quoted.
        return "MyPrizeProfile{" +
                "rewardId=" + rewardId +
                ", accountId=" + accountId +
                ", receivedStatus=" + receivedStatus +
                ", rewardScene='" + rewardScene + '\'' +
                ", rewardType='" + rewardType + '\'' +
                ", trackingNo=" + trackingNo +
                ", rewardPicture='" + rewardPicture + '\'' +
                ", extra=" + extra +
                '}';
    }

    /**
     * Activity details attached to a reward. The full constructor takes all five values in field
     * order: stage, inviteNum, activityName, prizeName, endTime.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Extra {

        /**
         * stage and inviteNum default to 0 when the JSON omits them.
         */
        private int stage;
        private int inviteNum;
        private String activityName;
        private String prizeName;
        /**
         * Kept exactly as the string received; nothing here parses it.
         */
        private String endTime;

        /**
         * Because another constructor is declared, this no-argument one has to be written out for
         * Jackson to create an empty Extra before filling its fields.
         */
        public Extra() {
        }

        public Extra(int stage, int inviteNum, String activityName, String prizeName, String endTime) {
            this.stage = stage;
            this.inviteNum = inviteNum;
            this.activityName = activityName;
            this.prizeName = prizeName;
            this.endTime = endTime;
        }

        public int getStage() {
            return stage;
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        public int getInviteNum() {
            return inviteNum;
        }

        public void setInviteNum(int inviteNum) {
            this.inviteNum = inviteNum;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public String getPrizeName() {
            return prizeName;
        }

        public void setPrizeName(String prizeName) {
            this.prizeName = prizeName;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            // Prints only stage and inviteNum; the three string fields do not appear in the text.
            return "Extra{" +
                    "stage=" + stage +
                    ", inviteNum=" + inviteNum +
                    '}';
        }
    }

}
