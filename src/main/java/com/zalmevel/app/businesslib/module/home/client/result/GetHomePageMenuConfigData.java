/*
 * Wraps the raw JSON object of the home page configuration. The constructor wraps each object
 * entry of navList in a HomePageMenuConfigData that shares the same JsonObject, and @JsonAdapter
 * makes Gson read and write through Adapter. When writing, toJson puts the current list back into
 * the held object.
 */
package com.zalmevel.app.businesslib.module.home.client.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page configuration. It keeps everything the server sent; {@link #getNavList()} is the
 * bottom navigation, and entries removed from that list are gone when the configuration is
 * written back to JSON.
 */
@JsonAdapter(GetHomePageMenuConfigData.Adapter.class)
public class GetHomePageMenuConfigData {

    private static final String NAV_LIST = "navList";

    /**
     * Not copied: toJson writes navList into this same object.
     */
    private final JsonObject json;
    private final List<HomePageMenuConfigData> navList;

    GetHomePageMenuConfigData(JsonObject json) {
        this.json = json;
        // A missing or non-array navList leaves the list null rather than empty, and non-object
        // items are dropped, so [{...}, 3, "x"] gives a list of one.
        JsonElement nav = json.get(NAV_LIST);
        if (nav != null && nav.isJsonArray()) {
            navList = new ArrayList<>();
            for (JsonElement item : nav.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    navList.add(new HomePageMenuConfigData(item.getAsJsonObject()));
                }
            }
        } else {
            navList = null;
        }
    }

    /**
     * @return the bottom navigation, null when the configuration has none
     */
    public List<HomePageMenuConfigData> getNavList() {
        return navList;
    }

    private JsonObject toJson() {
        // With a null list the held JSON is written as it is, including a navList that was not an
        // array.
        if (navList != null) {
            JsonArray array = new JsonArray();
            for (HomePageMenuConfigData item : navList) {
                if (item != null) {
                    array.add(item.toJson());
                }
            }
            // JsonObject.add replaces the existing navList member; null entries in the list are
            // skipped.
            json.add(NAV_LIST, array);
        }
        return json;
    }

    static class Adapter extends TypeAdapter<GetHomePageMenuConfigData> {
        @Override
        public void write(JsonWriter out, GetHomePageMenuConfigData value) throws IOException {
            // A null value is written as JSON null.
            TypeAdapters.JSON_ELEMENT.write(out, value == null ? null : value.toJson());
        }

        @Override
        public GetHomePageMenuConfigData read(JsonReader in) throws IOException {
            JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
            // Any input that is not an object, such as an array or null, reads as null.
            return element != null && element.isJsonObject() ? new GetHomePageMenuConfigData(element.getAsJsonObject()) : null;
        }
    }
}
