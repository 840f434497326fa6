// Stand-in for the maker's trace API: not the real one, only the members ScrCommandWrapper uses.
package com.ibm.websphere.ras;

public class TraceComponent {
    // Debug tracing is switched on with -Dcom.ibm.websphere.ras.debug=true.
    static final String DEBUG_PROPERTY = "com.ibm.websphere.ras.debug";

    final String className;

    TraceComponent(Class<?> c) {
        className = c.getName();
    }

    public static boolean isAnyTracingEnabled() {
        return Boolean.getBoolean(DEBUG_PROPERTY);
    }

    public boolean isDebugEnabled() {
        return Boolean.getBoolean(DEBUG_PROPERTY);
    }
}
