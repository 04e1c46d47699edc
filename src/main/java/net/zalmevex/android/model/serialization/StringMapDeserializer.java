/*
 * Reads a JSON object into a flat map from field name to text. If the input is an array, only its
 * first element is read. The whole value is first read as a tree, so this deserializer consumes
 * the entire value in one step.
 */
package net.zalmevex.android.model.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringMapDeserializer extends JsonDeserializer<HashMap<String, String>> {

    @Override
    public HashMap<String, String> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        JsonNode node = jp.getCodec().readTree(jp);

        if (node.getNodeType() == JsonNodeType.ARRAY) {
            // path(0) on an empty array returns a missing node, which has no fields, so the result
            // is then an empty map.
            node = node.path(0);
        }

        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();

        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            // textValue() is null for any node that is not textual, so numbers, booleans and
            // nested objects are stored as null.
            map.put(entry.getKey(), entry.getValue().textValue());
        }

        return map;
    }
}
