// Stand-in for the WCDB SDK's Cursor: the cursor type WCDB queries return. This replacement is
// an Android cursor (it hands on to android.database); it does not encrypt anything.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
