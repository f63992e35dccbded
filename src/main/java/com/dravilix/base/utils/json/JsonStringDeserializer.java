/*
 * Jackson 1 deserializer for String members whose JSON may hold either text or nested structure.
 */
package com.dravilix.base.utils.json;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

import java.io.IOException;

/**
 * Keeps a JSON value as its raw text: a string stays the string, an object or array becomes its
 * JSON text.
 */
public class JsonStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // A JSON string is returned unquoted; any other value, such as {"a":1} or the number 5, is
        // read as a tree and reprinted as {"a":1} or 5.
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
            return jp.getText();
        }
        return jp.readValueAsTree().toString();
    }
}
