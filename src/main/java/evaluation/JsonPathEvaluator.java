/*
 * Compiles the path once in the constructor and reuses it for every evaluate call, so a malformed
 * path fails at construction. evaluate turns the document into text, reads the path, and converts
 * an object or array result into fastjson types.
 */
package evaluation;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * One compiled JSON path (evaluated by Jayway JsonPath). The document is a fastjson value or JSON
 * text; an object or array that the path selects comes back as a JSONObject / JSONArray.
 */
public class JsonPathEvaluator {

    private final JsonPath path;

    public JsonPathEvaluator(String path) {
        this.path = JsonPath.compile(path);
    }

    public EvaluationResult evaluate(Object document) {
        // A fresh default configuration is made on each call; its JSON provider also turns a
        // matched Map or List back into text.
        Configuration configuration = Configuration.defaultConfiguration();
        try {
            // a fastjson value's toString is its JSON text
            Object value = path.read(String.valueOf(document), configuration);
            // Example: $.a on {"a":{"b":1}} gives a Map, which is rewritten as {"b":1} and parsed
            // into a JSONObject. $.a.b gives 1, which is returned unchanged.
            if (value instanceof Map || value instanceof List) {
                value = JSON.parse(configuration.jsonProvider().toJson(value));
            }
            return new EvaluationResult(value);
        } catch (PathNotFoundException e) {
            return new EvaluationResult(null);
        }
    }
}
