/*
 * Reads a JSON object into a map from each field name to an array of strings. Each value may be an
 * array of scalars or a single scalar, and both end up as a string array. JSON nulls are never
 * stored as elements, so a field whose value is null maps to an empty array.
 */
package net.zalmevex.android.model.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiStringMapDeserializer extends JsonDeserializer<HashMap<String, String[]>> {

    @Override
    public HashMap<String, String[]> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // The map is filled by put, so a repeated field name keeps only its last value.
        HashMap<String, String[]> map = new HashMap<>();

        // Each pass reads a field name and then its value, and the loop stops at the END_OBJECT
        // that closes the map.
        while (JsonToken.END_OBJECT != jp.nextToken()) {
            // If no string is returned for the token, the pass reads no value and moves on to the
            // next token.
            String key = jp.getValueAsString();

            if (key != null) {
                List<String> values = new ArrayList<>();

                // An array keeps only its elements; a scalar is kept as a single element. JSON
                // nulls are dropped as well.
                if (JsonToken.START_ARRAY != jp.nextToken()) {
                    String value = jp.getValueAsString();

                    if (value != null) {
                        values.add(value);
                    }
                } else {
                    JsonToken token;
                    // The null check also stops the loop if the input ends inside the array.
                    while ((token = jp.nextToken()) != JsonToken.END_ARRAY && token != null) {
                        String value = jp.getValueAsString();

                        if (value != null) {
                            values.add(value);
                        }
                    }
                }

                // Example: {"a":["x",null,"y"],"b":"z","c":null} gives a → [x, y], b → [z] and c →
                // [].
                map.put(key, values.toArray(new String[values.size()]));
            }
        }

        return map;
    }

    @Override
    public HashMap<String, String[]> getNullValue(DeserializationContext deserializationContext) throws JsonMappingException {
        // A JSON null for the whole map yields an empty map rather than null.
        return new HashMap<>();
    }

}
