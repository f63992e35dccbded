/*
 * Send types with fixed integer codes that StatRecord writes to and reads from a Parcel;
 * valueOf(int) turns a code back into its constant.
 */
package com.dravilix.stat;

public enum SendType {
    Normal(0),// 默认发送。
    Immediately(1), When_Start(2), When_Quit(3), Forbidden(4);// 不发送统计信息

    private int value;

    private SendType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 4 return null rather than throwing.
     */
    public static SendType valueOf(int value) {
        SendType sendType = null;
        switch (value) {
            case 0:
                sendType = Normal;
                break;
            case 1:
                sendType = Immediately;
                break;
            case 2:
                sendType = When_Start;
                break;
            case 3:
                sendType = When_Quit;
                break;
            case 4:
                sendType = Forbidden;
                break;
        }
        return sendType;
    }
}
