/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: an event with its parameters.
 */
package a.c.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    a_2(String name) {
        this.name = name;
    }

    /** Adds a parameter. */
    public a_2 b(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + params;
    }
}
