// Stand-in for the Tencent IM SDK's TIMElemType: kinds of message element.
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Video
}
