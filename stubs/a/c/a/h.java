/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: the kinds of device id an event is reported with.
 */
package a.c.a;

public class h {
    public enum a_2 {
        TYPE_DEFAULT,
        TYPE_GUID
    }
}
