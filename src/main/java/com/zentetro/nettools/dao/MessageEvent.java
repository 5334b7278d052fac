/*
 * Carries a string or a boolean payload plus a tag; a getter returns the payload only when passed
 * an object equal to that tag, else null or false.
 */
package com.zentetro.nettools.dao;

public class MessageEvent{
    private String stringMessage;
    private boolean booleanMessage;
    private Object tag;

    public MessageEvent(String post,  Object c) {
        this.stringMessage = post;
        tag = c;
    }

    public MessageEvent(boolean post, Object c ) {
        this.booleanMessage = post;
        this.tag = c;
    }

    public  boolean  getBooleanMessage(Object c){
        // c.equals is called first, so a null argument throws instead of returning the fallback.
        if(c.equals( tag)){
            return booleanMessage;
        }
        return false;
    }

    public  String  getStringMessage(Object c){
        if(c.equals( tag)){
            return stringMessage;
        }
        return null;
    }
}
