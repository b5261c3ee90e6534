/*
 * Holds a single string value, like_judge, with a getter, a setter and a toString for logging.
 */
package com.veldavio.standard.module.forum.model.entity;

public class Like {

    private String like_judge;

    public String getLike_judge() {
        return like_judge;
    }

    public void setLike_judge(String like_judge) {
        this.like_judge = like_judge;
    }

    @Override
    public String toString() {
        return "Like{" +
                "like_judge='" + like_judge + '\'' +
                '}';
    }
}
