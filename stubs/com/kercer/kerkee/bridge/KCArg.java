// Stand-in for kerkee's KCArg: one named argument of a bridge call.
package com.kercer.kerkee.bridge;

public class KCArg {
    private final String mArgName;
    private final Object mValue;

    public KCArg(String argName, Object value) {
        mArgName = argName;
        mValue = value;
    }

    public String getArgName() {
        return mArgName;
    }

    /**
     * A JSONObject for an object argument, otherwise the argument's text.
     */
    public Object getValue() {
        return mValue;
    }
}
