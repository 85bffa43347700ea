package com.tornetra.animal_elimination.http.bean;

/** examine: true while the app must stay in audit mode (the examine page instead of the game). */
public class CommonFilterResponse {
    private boolean examine;

    public boolean isExamine() {
        return examine;
    }

    public void setExamine(boolean examine) {
        this.examine = examine;
    }
}
