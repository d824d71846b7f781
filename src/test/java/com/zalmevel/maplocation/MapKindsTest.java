/*
 * Plain JUnit checks, with no Android runtime, that one CameraUpdate converts to the AMap, Baidu
 * and Tencent camera forms. They also check that the SuggestionResult factories turn each SDK's
 * search result into one shape with title, address and latLng. Gson builds the SDK result objects
 * straight from JSON field names, so no search service is called.
 */
package com.zalmevel.maplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.maplocation.map.model.CameraUpdate;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.map.model.LatLngBounds;
import com.zalmevel.maplocation.search.pojo.SuggestionResult;

import org.junit.Test;

import java.util.List;

/** Job 20: one camera move and one set of search suggestions, in each of the three map kinds. */
public class MapKindsTest {

    @Test
    public void cameraMovesAndSuggestionsAcrossTheThreeMaps() {
        LatLng spot = new LatLng(31.23, 121.47);
        CameraUpdate zoomed = new CameraUpdate(spot, 15);
        assertEquals(15f, zoomed.buildAMapCameraUpdate().zoom, 0f);
        assertEquals(15f, zoomed.buildBdMapMapStatus().zoom, 0f);
        // The same zoom of 15 comes out as 15 for AMap and Baidu but as 14 for Tencent, one level
        // lower.
        assertEquals(14f, zoomed.buildTxMapCameraUpdate().zoom, 0f);
        assertEquals(31.23, zoomed.buildTxMapCameraUpdate().target.latitude, 1e-9);
        // The single-argument constructor gives a point move, so the AMap update carries no
        // bounds.
        assertNull(new CameraUpdate(spot).buildAMapCameraUpdate().bounds);

        LatLngBounds area = new LatLngBounds(new LatLng(31.0, 121.0), new LatLng(31.5, 121.8));
        CameraUpdate fit = new CameraUpdate(area, 40);
        assertEquals(40, fit.buildAMapCameraUpdate().padding);
        // A fit padding of 40 is passed through unchanged to AMap but comes out as 10 for Tencent.
        assertEquals(10, fit.buildTxMapCameraUpdate().padding);
        assertEquals(121.8, fit.buildBdMapMapStatus().bounds.northeast.longitude, 1e-9);

        Gson gson = new Gson();
        // Gson fills the Tencent result object's fields by their names in the JSON, standing in
        // for a real search response.
        SuggestionResult tx = SuggestionResult.fromTxResult(gson.fromJson(
                "{\"data\":[{\"title\":\"Bund\",\"address\":\"Zhongshan Rd\",\"latLng\":{\"latitude\":31.24,\"longitude\":121.49}}]}",
                com.tencent.lbssearch.object.result.SuggestionResultObject.class));
        assertEquals("Bund", tx.dataList.get(0).title);
        assertEquals(121.49, tx.dataList.get(0).latLng.longitude, 1e-9);

        SuggestionResult bd = SuggestionResult.fromBdResult(gson.fromJson(
                "{\"suggestions\":[{\"address\":\"People's Square\",\"district\":\"Huangpu\",\"pt\":{\"latitude\":31.23,\"longitude\":121.47}}]}",
                com.baidu.mapapi.search.sug.SuggestionResult.class));
        // In Baidu suggestions the SDK's address becomes the title and its district becomes the
        // address.
        assertEquals("People's Square", bd.dataList.get(0).title);
        assertEquals("Huangpu", bd.dataList.get(0).address);

        // A TypeToken is needed because a generic List type is erased at runtime and Gson could
        // not otherwise build Tip elements.
        List<com.amap.api.services.help.Tip> tips = gson.fromJson(
                "[{\"name\":\"Station\",\"district\":\"Jingan\",\"point\":{\"latitude\":31.25,\"longitude\":121.45}},{\"name\":\"Bus line 1\",\"district\":\"Jingan\"}]",
                new TypeToken<List<com.amap.api.services.help.Tip>>() { }.getType());
        SuggestionResult amap = SuggestionResult.fromAMapResult(tips);
        assertEquals(2, amap.dataList.size());
        assertEquals(31.25, amap.dataList.get(0).latLng.latitude, 1e-9);
        // a tip with no point (a bus line) keeps no coordinate
        assertNull(amap.dataList.get(1).latLng);
        // A null tip list gives an empty dataList rather than null or an exception.
        assertEquals(0, SuggestionResult.fromAMapResult(null).dataList.size());
    }
}
