/*
 * Contract between the stats code and whatever stores or uploads StatRecord objects: records are
 * saved one at a time, then sent all together or filtered by SendType, and cleared.
 */
package com.dravilix.stat;

/**
 * 统计记录的上传/入库接口
 */
public interface StatSender {
    public static final String REPORT_URL = "https://ulog.stat.example/stat/?";
    /**
     * 立即发送所有缓存的事件记录.
     * 
     * @see StatSender#clearRecords()
     */
    void flush();

    /**
     * 发送指定类型的事件记录.
     * 
     * @see StatSender#clearRecords()
     */
    void sendByType(SendType sendType);

    /**
     * 保存事件记录,可序列化存储或直接上传网络.
     */
    void saveRecord(StatRecord record);

    /**
     * 清除记录.
     */
    void clearRecords();
}
