// Stand-in for the maker's trace API: not the real one, only the members ScrCommandWrapper uses.
package com.ibm.websphere.ras;

public class Tr {
    public static TraceComponent register(Class<?> c) {
        return new TraceComponent(c);
    }

    // Debug trace goes to standard error, tagged with the class that registered the component.
    public static void debug(TraceComponent tc, String msg) {
        System.err.println("[" + tc.className + "] " + msg);
    }
}
