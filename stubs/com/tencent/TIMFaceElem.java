// Stand-in for the Tencent IM SDK's TIMFaceElem: an emoticon part of a message (index of the
// emoticon plus optional data).
package com.tencent;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data;

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }
}
