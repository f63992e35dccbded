// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served): a city with its result count.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
