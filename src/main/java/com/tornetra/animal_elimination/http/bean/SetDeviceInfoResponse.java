package com.tornetra.animal_elimination.http.bean;

/** The channel the device was first seen with. */
public class SetDeviceInfoResponse {
    private String originalChannel;

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }
}
