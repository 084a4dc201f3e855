/*
 * Holds one shared Jackson ObjectMapper that turns JSON text into a string-keyed map and turns
 * objects back into JSON text. Both directions return null instead of throwing when Jackson
 * reports a processing error.
 */
package com.zalvono.license.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Helps read/write JSON.
 */
public class Mapper {
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static {
    // Makes JSON integers come back as Long rather than Integer, which the parser's Long and long
    // reads depend on.
    OBJECT_MAPPER.configure(DeserializationFeature.USE_LONG_FOR_INTS, true);
  }

  public static Map<String, Object> deserialize(String json) {
    try {
      return OBJECT_MAPPER.readerFor(new TypeReference<Map<String, Object>>() {
      }).readValue(json);
    } catch (JsonProcessingException e) {
      return null;
    }
  }

  public static String serialize(Object object) {
    try {
      return OBJECT_MAPPER.writeValueAsString(object);
    } catch (JsonProcessingException e) {
      return null;
    }
  }
}
