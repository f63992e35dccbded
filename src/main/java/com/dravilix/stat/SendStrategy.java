package com.dravilix.stat;

/**
 * Only the names are declared here; nothing shown maps these strategies to a SendType.
 */
public enum SendStrategy {
    When_Start,// 启动应用时
    When_Quit,// 退出应用时
    Immediately,// 立刻发送
    Once_Every_Day,// 一个自然天发送一次
    Each_Interval_Time
    // 每隔一段时间发送一次
}
