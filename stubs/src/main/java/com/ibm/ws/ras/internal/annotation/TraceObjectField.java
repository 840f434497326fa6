// Stand-in for the maker's trace API: not the real one, only the elements ScrCommandWrapper sets.
package com.ibm.ws.ras.internal.annotation;

public @interface TraceObjectField {
    String fieldName();
    String fieldDesc();
}
