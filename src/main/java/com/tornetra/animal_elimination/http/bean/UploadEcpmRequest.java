package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.http.header.BaseRequestData;

/** The eCPM of a splash ad that was shown. */
public class UploadEcpmRequest extends BaseRequestData {
    private final int ecpm;

    public UploadEcpmRequest(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getEcpm() {
        return ecpm;
    }
}
