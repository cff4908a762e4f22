/*
 * Plain data holder for one conversation: both party ids, type, last message time, status and
 * summary, name, avatar, and an unread count kept as a string.
 */
package com.lanrelor.mrdc.im;

public class TeslaImConveration{
    public String selfIdentify;
    public String otherSideIdentify;
    public String type;

    public long lastMessageTime;
    public String lastMessageStatus;
    public String lastMessageSummary;
    public String name;
    public String avatar;
    public String unreadNum;
}
