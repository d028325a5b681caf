package com.gartedex.aclient;

class TextPair{
    String key;
    String value;

    /**
     * The listener argument is ignored; key and value start null.
     */
    TextPair(CalendarButtonListener listener){

    }

    private TextPair(){

    }
}
