/*
 * A single public int with no logic; when unset it reads as 0.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Follow state of one user; fbyme is 1 when I follow that user.
 */
public class UserFollowState implements BaseJsonData {
    public int fbyme;
}
