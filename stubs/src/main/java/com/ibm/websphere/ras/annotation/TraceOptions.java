// Stand-in for the maker's trace API: not the real one, only the elements ScrCommandWrapper sets.
package com.ibm.websphere.ras.annotation;

public @interface TraceOptions {
    String[] traceGroups();
    String traceGroup();
    String messageBundle();
    boolean traceExceptionThrow();
    boolean traceExceptionHandling();
}
