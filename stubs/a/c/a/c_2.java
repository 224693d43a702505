/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: an event that also carries third-party monitor URLs.
 */
package a.c.a;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends a_2 {
    private final List<String> monitorUrls = new ArrayList<>();

    c_2(String name) {
        super(name);
    }

    /** Adds monitor URLs. */
    public void a(List<String> urls) {
        monitorUrls.addAll(urls);
    }

    @Override
    public String toString() {
        return super.toString() + " monitors=" + monitorUrls;
    }
}
