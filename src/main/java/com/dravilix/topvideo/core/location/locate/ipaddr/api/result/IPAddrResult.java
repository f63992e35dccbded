/*
 * Holds the JSON reply of the IP-address lookup. The Jackson annotations map the one-letter keys
 * in the reply onto the readable field names, while ip, id and code match by their own names.
 */
package com.dravilix.topvideo.core.location.locate.ipaddr.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class IPAddrResult implements BaseJsonData {
    public String ip;
    @JsonProperty("p")
    public String province;
    @JsonProperty("c")
    public String city;
    @JsonProperty("a")
    public String district;
    public String id;
    public String code;
    @JsonProperty("t")
    public String operator;
    @JsonProperty("n")
    public String country;
}
