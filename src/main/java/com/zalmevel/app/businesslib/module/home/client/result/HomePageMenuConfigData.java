package com.zalmevel.app.businesslib.module.home.client.result;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An entry of the bottom navigation. It keeps the whole entry the server sent, so a Gson round
 * trip of the configuration loses nothing; func names the tab (-1 is the message tab).
 */
@JsonAdapter(HomePageMenuConfigData.Adapter.class)
public class HomePageMenuConfigData {

    private final JsonObject json;

    HomePageMenuConfigData(JsonObject json) {
        this.json = json;
    }

    JsonObject toJson() {
        return json;
    }

    public int getFunc() {
        JsonElement func = json.get("func");
        try {
            return func != null && func.isJsonPrimitive() ? func.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class Adapter extends TypeAdapter<HomePageMenuConfigData> {
        @Override
        public void write(JsonWriter out, HomePageMenuConfigData value) throws IOException {
            TypeAdapters.JSON_ELEMENT.write(out, value == null ? null : value.json);
        }

        @Override
        public HomePageMenuConfigData read(JsonReader in) throws IOException {
            JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
            return element != null && element.isJsonObject() ? new HomePageMenuConfigData(element.getAsJsonObject()) : null;
        }
    }
}
