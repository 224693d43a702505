/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: the factory of events.
 */
package a.c.a;

public class b_2 {
    /** Makes an event of that name. */
    public static a_2 a(String name) {
        return new c_2(name);
    }
}
