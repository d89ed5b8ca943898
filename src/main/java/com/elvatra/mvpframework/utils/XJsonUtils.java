/*
 * Holds a single shared ObjectMapper that skips unknown JSON properties instead of throwing.
 * JacksonConverterFactory builds on this same mapper.
 */
package com.elvatra.mvpframework.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 共用的 ObjectMapper，忽略未知字段
 */
public class XJsonUtils {
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
