/*
 * Console logging that is enabled only when the system property bje.apptool.dump equals exactly
 * "true".
 */
package test.bje.cp.apptool;

public class Logger {
    /**
     * Read once at class load, but public, so it can be toggled at runtime.
     */
    public static boolean dumpOn = System.getProperty("bje.apptool.dump",
        "false").equals("true");

    public static boolean isDumpOn() {
        return dumpOn;
    }

    public static void dump(String msg) {
        if (dumpOn)
            System.out.println(msg);
    }
}
