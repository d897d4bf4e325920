/*
 * Plain holder for one stored message, linked to its room through chatListId; the constructor
 * copies its seven arguments into the public fields unchanged.
 */
package com.telsalio.making.makingfame.model;

public class ChatMessage {
    public int chatId;
    public int chatListId;
    public String content;
    /**
     * -1 for the user, -2 for a date row, otherwise the friend's id.
     */
    public int senderId;
    public String noReadMembers;
    /**
     * Compared in the tests with the stored time column, which they fill with
     * System.currentTimeMillis values.
     */
    public long time;
    /**
     * The circle_image flag: the small avatar shown under the message as a read mark.
     */
    public boolean seen;

    public ChatMessage(int chatId, int chatListId, String content, int senderId, String noReadMembers, long time, boolean seen) {
        this.chatId = chatId;
        this.chatListId = chatListId;
        this.content = content;
        this.senderId = senderId;
        this.noReadMembers = noReadMembers;
        this.time = time;
        this.seen = seen;
    }
}
