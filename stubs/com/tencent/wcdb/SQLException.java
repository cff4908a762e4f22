// Stand-in for the WCDB SDK's SQLException: the unchecked error WCDB throws when a statement
// fails. The replacement database raises it in place of android.database.SQLException.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
