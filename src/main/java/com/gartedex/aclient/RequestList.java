/*
 * A raw list that starts with the single entry "request"; the MainActivity argument is not kept.
 */
package com.gartedex.aclient;

import java.util.ArrayList;

class RequestList extends ArrayList {
    RequestList(MainActivity mainActivity) {

        add("request");
    }


}
