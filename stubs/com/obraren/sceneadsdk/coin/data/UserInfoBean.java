// Stand-in for the ad SDK's user info bean (com.obraren.sceneadsdk.coin.data.UserInfoBean): a
// plain bean that fastjson serializes for the game.
package com.obraren.sceneadsdk.coin.data;

public class UserInfoBean {
    private String userId;
    private String nickName;
    private int coin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
