/*
 * Holds one group owner's image resource id and nickname, set at construction and only read
 * afterwards.
 */
package com.evralix.lmsq.lmportal;

public class GroupLmOwner {

    private String _nick;
    private int _head;

    public GroupLmOwner(int head, String nick) {
        _head = head;
        _nick = nick;
    }

    public int getHead() {
        return _head;
    }

    public String getNick() {
        return _nick;
    }
}
