package com.dravilix.base.utils.json;

/**
 * Marks a class that is mapped to and from JSON by {@link JacksonUtils}.
 */
public interface BaseJsonData {
}
