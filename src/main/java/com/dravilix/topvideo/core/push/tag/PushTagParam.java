/*
 * Plain data holder for the device and push-registration attributes that PushTagUploader posts as
 * push tags. Callers fill the public string fields directly, and any field may be null. equals
 * compares the fields pairwise through StringUtils.isEqual. toString prints every field, each in
 * quotes.
 */
package com.dravilix.topvideo.core.push.tag;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Serialized as a whole by ApiRequestHelper.toPostData when uploaded, so the public field names
 * are also the keys the request body is built from.
 */
public class PushTagParam implements BaseJsonData{

    public String reg_id;//所有用户都有的注册码
    public String xiaomi_reg_id;//小米用户的注册码
    public String huawei_reg_id;//华为用户的注册码
    public String rom;//ROM厂商
    public String rom_ver;//厂商响应版本号
    public String uid;//设备号
    public String user_id; //帐号系统的临时UID
    public String pro;//省份
    public String city;//城市
    public String pref;//首选项
    public String reso;//分辨率
    public String sysver;//Android版本号
    public String type;//版本类型
    public String appVer; //当前app的version code
    public String channel;//渠道名

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; any other argument is cast straight to PushTagParam.
        if (o != null){
            PushTagParam tag = (PushTagParam) o;
            // Fourteen of the fifteen fields are compared here; type is left out, so two tags that
            // differ only in type are equal.
            return StringUtils.isEqual(reg_id, tag.reg_id) &&
                    StringUtils.isEqual(xiaomi_reg_id, tag.xiaomi_reg_id) &&
                    StringUtils.isEqual(huawei_reg_id, tag.huawei_reg_id) &&
                    StringUtils.isEqual(uid, tag.uid) &&
                    StringUtils.isEqual(user_id, tag.user_id) &&
                    StringUtils.isEqual(rom, tag.rom) &&
                    StringUtils.isEqual(rom_ver, tag.rom_ver) &&
                    StringUtils.isEqual(pro, tag.pro) &&
                    StringUtils.isEqual(city, tag.city) &&
                    StringUtils.isEqual(pref, tag.pref) &&
                    StringUtils.isEqual(reso, tag.reso) &&
                    StringUtils.isEqual(sysver, tag.sysver) &&
                    StringUtils.isEqual(appVer, tag.appVer) &&
                    StringUtils.isEqual(channel, tag.channel);
        }
        return false;
    }

    @Override
    public String toString() {
        // Unlike equals, this includes type, so two equal tags can still print differently.
        return "PushTagParam{" +
                "reg_id='" + reg_id + '\'' +
                ", xiaomi_reg_id='" + xiaomi_reg_id + '\'' +
                ", huawei_reg_id='" + huawei_reg_id + '\'' +
                ", rom='" + rom + '\'' +
                ", rom_ver='" + rom_ver + '\'' +
                ", uid='" + uid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", pro='" + pro + '\'' +
                ", city='" + city + '\'' +
                ", pref='" + pref + '\'' +
                ", reso='" + reso + '\'' +
                ", sysver='" + sysver + '\'' +
                ", type='" + type + '\'' +
                ", appVer='" + appVer + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }

}
