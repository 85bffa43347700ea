/*
 * Sends one int, type, next to the inherited phead; fastjson writes it through getType.
 */
package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.http.header.BaseRequestData;

public class CommonFilterRequest extends BaseRequestData {
    private final int type;

    public CommonFilterRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
