// Stand-in for Minecraft's GsonHelper (net.minecraft.util.GsonHelper): not the real class, only what this mod calls.
// A missing or wrongly typed field fails with a JsonSyntaxException (a JsonParseException); a missing field with a default gives the default.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonObject convertToJsonObject(JsonElement element, String name) {
        if (element instanceof JsonObject object) {
            return object;
        }
        // The message quotes the element itself, where Minecraft's GsonHelper names only its JSON
        // type.
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
    }

    public static JsonObject getAsJsonObject(JsonObject object, String key) {
        return convertToJsonObject(require(object, key), key);
    }

    public static JsonArray getAsJsonArray(JsonObject object, String key) {
        if (require(object, key) instanceof JsonArray array) {
            return array;
        }
        throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + object.get(key));
    }

    public static String getAsString(JsonObject object, String key) {
        return primitive(object, key, "a string").getAsString();
    }

    public static String getAsString(JsonObject object, String key, String fallback) {
        return object.has(key) ? getAsString(object, key) : fallback;
    }

    public static int getAsInt(JsonObject object, String key, int fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonPrimitive primitive = primitive(object, key, "an int");
        if (!primitive.isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be an int, was " + primitive);
        }
        return primitive.getAsInt();
    }

    public static boolean getAsBoolean(JsonObject object, String key, boolean fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonPrimitive primitive = primitive(object, key, "a boolean");
        if (!primitive.isBoolean()) {
            throw new JsonSyntaxException("Expected " + key + " to be a boolean, was " + primitive);
        }
        return primitive.getAsBoolean();
    }

    private static JsonElement require(JsonObject object, String key) {
        if (!object.has(key)) {
            throw new JsonSyntaxException("Missing " + key);
        }
        return object.get(key);
    }

    private static JsonPrimitive primitive(JsonObject object, String key, String expected) {
        if (require(object, key) instanceof JsonPrimitive primitive) {
            return primitive;
        }
        throw new JsonSyntaxException("Expected " + key + " to be " + expected + ", was " + object.get(key));
    }
}
