/*
 * A plain holder for one emoji-panel cell, filled through its setters.
 */
package com.mimelor.lolly.chat.jsonbean;

/**
 * One emoji cell: its text form (e.g. "[smile]") and image, or the delete key of a page.
 */
public class Emoji {

    private String content;
    /**
     * Holds an int resource id, which EmojiGridAdapter passes to setImageResource.
     */
    private int imageUri;
    /**
     * True for the delete key; false by default.
     */
    private boolean delete;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImageUri() {
        return imageUri;
    }

    public void setImageUri(int imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
