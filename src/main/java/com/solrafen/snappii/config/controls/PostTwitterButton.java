/*
 * Keeps a post text and a text field id for a Twitter post button through plain getters and
 * setters; the copy constructor hands another button to the base class.
 */
package com.solrafen.snappii.config.controls;

public class PostTwitterButton extends SnappiiButton {
    private String textFieldId;
    private String postText;

    public PostTwitterButton() {
    }

    public PostTwitterButton(SnappiiButton button) {
        super(button);
    }

    public void setTextFieldId(String textFieldId) {
        this.textFieldId = textFieldId;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getTextFieldId() {
        return textFieldId;
    }

    public String getPostText() {
        return postText;
    }
}
