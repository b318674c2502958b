/*
 * Holds one winner card: title, avatar drawable resource id, nickname and prize text. Each value
 * is set once in the constructor and read back through its getter.
 */
package com.evralix.lmsq.api.bean;

/**
 * The winner card on the shake screen.
 */
public class ShakeLucky {

    private String _title;
    private int _head;
    private String _nick;
    private String _detail;

    public ShakeLucky(String title, int head, String nick, String detail) {
        _title = title;
        _head = head;
        _nick = nick;
        _detail = detail;
    }

    public String getTitle() {
        return _title;
    }

    public int getHead() {
        return _head;
    }

    public String getNick() {
        return _nick;
    }

    public String getDetail() {
        return _detail;
    }
}
