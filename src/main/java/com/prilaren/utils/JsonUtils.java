package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Reads and writes JSON through one shared Jackson ObjectMapper. Properties a bean does not know
 * are skipped, since data files carry extra fields.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Shared by every call, so a setting made on it (such as the serialization inclusion) stays in
     * force for all later writes.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns null when the text is not valid JSON for the type.
     */
    public static <T> T readValue(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "readValue: ", e);
            return null;
        }
    }

    public static <T> T readValue(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    /**
     * Reads a JSON array into a collection of the given class holding elements of elementType.
     */
    @SuppressWarnings("rawtypes")
    public static <T> T readValue(String json, Class<? extends Collection> collectionType, Class<?> elementType) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(collectionType, elementType));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "readValue: ", e);
            return null;
        }
    }

    public static <T> T readValue(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    public static <T> T readValue(File file, TypeReference<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    /**
     * The stream is closed when reading ends.
     */
    public static <T> T readValue(InputStream in, TypeReference<T> type) throws IOException {
        return mapper.readValue(in, type);
    }

    public static void writeValue(File file, Object value) throws IOException {
        mapper.writeValue(file, value);
    }

    /**
     * Returns null when the value cannot be written as JSON.
     */
    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "writeValueAsString: ", e);
            return null;
        }
    }
}
