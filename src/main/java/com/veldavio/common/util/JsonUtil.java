/*
 * One shared ObjectMapper serves all calls; it is configured once when the class loads and can be
 * shared between threads after that. Each failure is printed and turned into null or an empty
 * list, so parse and write errors reach callers only as those results.
 */
package com.veldavio.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to and from objects with Jackson. Unknown properties are skipped; text that does not
 * parse gives null (an empty list for the list forms).
 */
public class JsonUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Blank text, including text that is only whitespace, is treated as absent and never
        // reaches the parser.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StringUtil.isEmpty(json)) {
            // A new mutable list each time, so callers may add to it.
            return new ArrayList<>();
        }
        try {
            // The element type has to be built at run time because List<T> is erased; without it
            // Jackson would return a list of maps.
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    // The same three under the other names callers use.
    public static String obj2json(Object object) {
        return toJson(object);
    }

    public static <T> T json2obj(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> List<T> json2list(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }
}
