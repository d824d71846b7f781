// Stand-in for the Baidu map SDK (com.baidu.mapapi, not in any public registry).
// A keyword suggestion answer; called members only.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    private List<SuggestionInfo> suggestions;

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public String address;
        public String district;
        public LatLng pt;
    }
}
