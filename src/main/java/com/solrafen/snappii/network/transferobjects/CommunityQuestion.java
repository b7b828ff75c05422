/*
 * Mutable holder for one community question: an int id, its text, a date kept as an unparsed
 * string and the author, each with a plain getter and setter and no checks.
 */
package com.solrafen.snappii.network.transferobjects;

/**
 * A question of the app's community board.
 */
public class CommunityQuestion {

    private int id;
    private String text;
    private String date;
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
