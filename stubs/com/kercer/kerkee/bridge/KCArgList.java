// Stand-in for kerkee's KCArgList: the named arguments of a bridge call, in call order.
package com.kercer.kerkee.bridge;

import java.util.ArrayList;
import java.util.List;

public class KCArgList {
    private final List<KCArg> mArgs = new ArrayList<>();

    public void addArg(KCArg arg) {
        mArgs.add(arg);
    }

    public KCArg get(int index) {
        return mArgs.get(index);
    }

    public int size() {
        return mArgs.size();
    }
}
