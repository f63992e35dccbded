/*
 * Holds one alarm slot: the broadcast action to send, whole days after the launch day's midnight,
 * and the time on that day in milliseconds. ActiveController adds these values to the launch base.
 */
package com.dravilix.topvideo.core.active;

/**
 * 用户激活模型
 */
public class ActiveModel {

    /**
     * 激活广播Action
     */
    public String action;

    /**
     * 多少天后激活
     */
    public int days;

    /**
     * 当天的激活时刻（毫秒）
     */
    public long millsOfDay;

    public ActiveModel(String action, int days, long millsOfDay) {
        this.action = action;
        this.days = days;
        this.millsOfDay = millsOfDay;
    }

    @Override
    public String toString() {
        return "ActiveModel{" +
                "action='" + action + '\'' +
                ", days=" + days +
                ", millsOfDay=" + millsOfDay +
                '}';
    }
}
