// Stand-in for the Tencent IM SDK's TIMImageType: sizes an image element is kept in.
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
