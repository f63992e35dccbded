package com.dravilix.base.utils.pinyin.eclair;

/**
 * Selects the granularity of a pinyin conversion: initials, full pinyin, phrase or sentence.
 */
public enum ToneType {
    SHENG_MU, // 单个字声母
    QUAN_PIN, // 单个字全拼
    CI_ZU,    // 词组
    YU_JU     // 语句
}
