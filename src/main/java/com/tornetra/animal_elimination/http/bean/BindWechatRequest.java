/*
 * A request body holding the WeChat sign-in fields and the uid, each final and set once. fastjson
 * names each JSON key after its getter, so renaming a getter changes what the backend receives.
 */
package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.http.header.BaseRequestData;

/** The WeChat account (from the WeChat sign-in) to bind to the user uid. */
public class BindWechatRequest extends BaseRequestData {
    private final String uid;
    private final String nickName;
    private final String openId;
    private final String gender;
    private final String headimgurl;

    /**
     * Values are stored as given, null included; nothing here checks them.
     */
    public BindWechatRequest(String uid, String nickName, String openId, String gender, String headimgurl) {
        this.uid = uid;
        this.nickName = nickName;
        this.openId = openId;
        this.gender = gender;
        this.headimgurl = headimgurl;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
