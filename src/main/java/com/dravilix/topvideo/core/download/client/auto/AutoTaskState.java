/*
 * Returned by AutoTaskController.getTaskState, which tests UserUnable first and falls back to
 * Preparing.
 */
package com.dravilix.topvideo.core.download.client.auto;

/**
 * Why no auto task is being downloaded right now, as shown on the free-flow page.
 */
public enum AutoTaskState {
    Preparing,
    NeedWifi,
    NeedStorage,
    NeedBattery,
    UserUnable
}
