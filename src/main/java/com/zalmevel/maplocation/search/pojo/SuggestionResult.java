/*
 * Converts place-suggestion results from the Tencent, Baidu and AMap search SDKs into one shared
 * form. Each static factory creates a new SuggestionResult, appends one SuggestionData per source
 * item in source order, and returns it. A null source list yields an empty dataList rather than
 * null.
 */
package com.zalmevel.maplocation.search.pojo;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.zalmevel.maplocation.map.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 建议地址搜索结果实体类
 */
public class SuggestionResult {

    /**
     * Final and initialised here, so it is never null; only the factories below fill it.
     */
    public final List<SuggestionData> dataList = new ArrayList<>();

    public static SuggestionResult fromTxResult(SuggestionResultObject suggestionResultObject) {
        List<SuggestionResultObject.SuggestionData> txResult = suggestionResultObject.data;
        SuggestionResult suggestionResult = new SuggestionResult();
        // The SDK list may be null; skipping the loop leaves dataList empty.
        if (txResult != null) {
            for (SuggestionResultObject.SuggestionData suggestionData : txResult) {
                suggestionResult.dataList.add(new SuggestionData(suggestionData.title, suggestionData.address, LatLng.transformTxMapLatLng(suggestionData.latLng)));
            }
        }
        return suggestionResult;
    }

    public static SuggestionResult fromBdResult(com.baidu.mapapi.search.sug.SuggestionResult suggestionResultObject) {
        SuggestionResult suggestionResult = new SuggestionResult();
        List<com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo> bdResult = suggestionResultObject.getAllSuggestions();
        if (bdResult != null) {
            for (com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo suggestionData : bdResult) {
                // Baidu entries put address in the first field and district in the second, and
                // convert pt through the Baidu-specific LatLng transform.
                suggestionResult.dataList.add(new SuggestionData(suggestionData.address, suggestionData.district, LatLng.transformBdMapLatLng(suggestionData.pt)));
            }
        }
        return suggestionResult;
    }

    public static SuggestionResult fromAMapResult(List<Tip> aMapTipResult) {
        SuggestionResult suggestionResult = new SuggestionResult();
        if (aMapTipResult != null) {
            for (Tip aMapTipData : aMapTipResult) {
                LatLonPoint latLonPoint = aMapTipData.getPoint();
                LatLng latLng = null;
                // A tip without a point keeps a null coordinate instead of being dropped, so
                // dataList gets one entry per tip.
                if (latLonPoint != null) {
                    // AMap coordinates are copied as they are, with none of the transform calls
                    // the Tencent and Baidu paths make.
                    latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                }

                suggestionResult.dataList.add(new SuggestionData(aMapTipData.getName(), aMapTipData.getDistrict(), latLng));
            }
        }
        return suggestionResult;
    }
}
