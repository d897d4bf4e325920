/*
 * Plain holder for one chat room row: its id, its members as one string such as "-1,2", its last
 * message text and its last time value.
 */
package com.telsalio.making.makingfame.model;

public class ChatItem {
    public int chatListId;
    public String memberIds;
    public String lastMessage;
    public long lastTime;

    public ChatItem(int chatListId, String memberIds, String lastMessage, long lastTime) {
        this.chatListId = chatListId;
        this.memberIds = memberIds;
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
    }
}
