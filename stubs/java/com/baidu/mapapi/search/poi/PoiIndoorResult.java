// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served): type only.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
