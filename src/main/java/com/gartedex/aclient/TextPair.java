package com.gartedex.aclient;

class TextPair{
    String key;
    String value;

    /**
     * Key and value start null.
     */
    TextPair(){

    }
}
