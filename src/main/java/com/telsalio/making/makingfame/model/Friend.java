/*
 * Plain holder for one friend: numeric id, picture path or URI string, and display name.
 */
package com.telsalio.making.makingfame.model;

public class Friend {
    public int id;
    public String uri;
    public String name;

    public Friend(int id, String uri, String name) {
        this.id = id;
        this.uri = uri;
        this.name = name;
    }
}
