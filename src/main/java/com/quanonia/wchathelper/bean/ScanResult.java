package com.quanonia.wchathelper.bean;

/**
 * Holds the three scan totals as ready-to-display strings. Each stays null until its setter is
 * called.
 */
public class ScanResult {

    private String wechatSize;
    private String friendSize;
    private String emojiSize;

    public String getWechatSize() {
        return wechatSize;
    }

    public void setWechatSize(String wechatSize) {
        this.wechatSize = wechatSize;
    }

    public String getFriendSize() {
        return friendSize;
    }

    public void setFriendSize(String friendSize) {
        this.friendSize = friendSize;
    }

    public String getEmojiSize() {
        return emojiSize;
    }

    public void setEmojiSize(String emojiSize) {
        this.emojiSize = emojiSize;
    }
}
