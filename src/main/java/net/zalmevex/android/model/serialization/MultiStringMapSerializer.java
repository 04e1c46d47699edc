/*
 * Writes a map of string arrays as a JSON object in which every entry becomes a field holding an
 * array of strings. This is the shape that MultiStringMapDeserializer reads back. Fields come out
 * in HashMap iteration order, not in insertion order.
 */
package net.zalmevex.android.model.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiStringMapSerializer extends JsonSerializer<HashMap<String, String[]>> {

    @Override
    public void serialize(HashMap<String, String[]> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        Set<Map.Entry<String, String[]>> entrySet = value.entrySet();

        jgen.writeStartObject();

        for (Map.Entry<String, String[]> entry : entrySet) {
            // Each key becomes a field name, and its array is opened directly under it.
            jgen.writeArrayFieldStart(entry.getKey());

            for (String str : entry.getValue()) {
                jgen.writeString(str);
            }

            jgen.writeEndArray();
        }

        jgen.writeEndObject();
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, HashMap<String, String[]> value) {
        // With Jackson's NON_EMPTY inclusion, a null or empty map is treated as empty, so the
        // property can be left out.
        return value == null || value.isEmpty();
    }

}
