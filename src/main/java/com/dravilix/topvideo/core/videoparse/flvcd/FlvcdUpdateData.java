/*
 * Fields read from the decrypted response requested by FlvcdUpdateChecker.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import com.dravilix.base.utils.json.BaseJsonData;

public class FlvcdUpdateData implements BaseJsonData {
    public int ver;
    public String dl;
    public String md5;
}
