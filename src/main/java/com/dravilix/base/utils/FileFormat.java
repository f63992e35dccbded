/*
 * Maps a file extension to an integer format code: a fixed table of lower-case extensions points
 * to enum constants, and getFormat returns the ordinal of the matched constant, or of _FF_UNKNOW
 * when nothing matches.
 */
package com.dravilix.base.utils;

import java.util.HashMap;

public enum FileFormat {
    _FF_UNKNOW, _FF_RMVB, _FF_AVI, _FF_MKV, _FF_MP4, _FF_3GP, _FF_MOV, _FF_MPEG, _FF_DAT,
    _FF_MPEG4ES, _FF_MPEGTS, _FF_MPEGPS, _FF_HKMPG, _FF_DIVX, _FF_WM, _FF_TS,
    _FF_M2TS, _FF_DVD, _FF_QMV, _FF_VP5, _FF_VP6, _FF_VP7, _FF_WEBM,_FF_FLV,
    _FF_PMP, _FF_BIK, _FF_CSF, _FF_DV, _FF_XLMV, _FF_M2V, _FF_SWF, _FF_AMV,
    _FF_IVF, _FF_IVM, _FF_SCM, _FF_AOB,

    _FF_AMR, _FF_DC, _FF_DSM, _FF_MP2, _FF_MP3, _FF_OGG, _FF_DTS, _FF_MIDI,
    _FF_WVP, _FF_AAC, _FF_AC3, _FF_AIFF, _FF_ALAW, _FF_APE, _FF_AU, _FF_AWB,
    _FF_CDA, _FF_FLAC, _FF_MOD, _FF_MPA, _FF_MPC, _FF_RA, _FF_TTA, _FF_WAV,
    _FF_CDXA, _FF_SKM, _FF_MTV, _FF_MXF
    ;
    /**
     * Only ten extensions are registered, so most constants are never returned, and "wmv" and
     * "wma" both give _FF_WM.
     */
    static HashMap<String, FileFormat> keyMap = new HashMap<String, FileFormat> ();
    static {
        keyMap.put("rmvb", _FF_RMVB);
        keyMap.put("avi", _FF_AVI);
        keyMap.put("mp4", _FF_MP4);
        keyMap.put("3gp", _FF_3GP);
        keyMap.put("dat", _FF_DAT);
        keyMap.put("flv", _FF_FLV);
        keyMap.put("qmv", _FF_QMV);
        keyMap.put("wmv", _FF_WM);
        keyMap.put("wma", _FF_WM);
        keyMap.put("ts", _FF_TS);
    }
    /**
     * Codes are ordinals, so reordering the constants changes every returned value.
     */
    public static int getFormat(String ext){
        int format = _FF_UNKNOW.ordinal();
        if(ext != null && ext.length() > 0){
            // Lower-casing lets "MP4" match; ".mp4" keeps its dot and yields the unknown code.
            ext = ext.toLowerCase();
            if(keyMap.containsKey(ext)){
                format = keyMap.get(ext).ordinal();
            }
        }
        return format;
    }
}
