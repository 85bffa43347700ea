/*
 * A plain bean of header values that HttpManager attaches to each request body as phead. fastjson
 * turns each getter into a JSON key of the same name, so getAb_user_type is sent as ab_user_type
 * and renaming a getter renames the key.
 */
package com.tornetra.animal_elimination.http.header;

/** Who is asking: device, app version, channel and push ids (see AppContext.createRequestHeader). */
public class RequestHeader {
    /**
     * The three int fields (this one, cversion and gt_type) are 0 when never set, and 0 is still
     * sent. An unset String stays null, and fastjson leaves it out under its default settings.
     */
    private int pversion;
    private String phoneid;
    private int cversion;
    private String cversionname;
    private String channel;
    private String lang;
    private String imei;
    private String dpi;
    private String sys;
    /**
     * phone and phoneNumber are separate keys; setting one leaves the other unset.
     */
    private String phone;
    private String platform;
    private String brand;
    private String prdid;
    private String phoneNumber;
    private String deviceid;
    private String oaid;
    /**
     * Sent under the same key that AnalyticsManager uses for its user-type property, where events
     * carry "A" or "B".
     */
    private String ab_user_type;
    private String gt_cid;
    private int gt_type;

    /**
     * Getters and setters mirror the fields one for one. fastjson reads this class through the
     * getters, so a private field without a getter would not be sent.
     */
    public int getPversion() {
        return pversion;
    }

    public void setPversion(int pversion) {
        this.pversion = pversion;
    }

    public String getPhoneid() {
        return phoneid;
    }

    public void setPhoneid(String phoneid) {
        this.phoneid = phoneid;
    }

    public int getCversion() {
        return cversion;
    }

    public void setCversion(int cversion) {
        this.cversion = cversion;
    }

    public String getCversionname() {
        return cversionname;
    }

    public void setCversionname(String cversionname) {
        this.cversionname = cversionname;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPrdid() {
        return prdid;
    }

    public void setPrdid(String prdid) {
        this.prdid = prdid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAb_user_type() {
        return ab_user_type;
    }

    public void setAb_user_type(String ab_user_type) {
        this.ab_user_type = ab_user_type;
    }

    public String getGt_cid() {
        return gt_cid;
    }

    public void setGt_cid(String gt_cid) {
        this.gt_cid = gt_cid;
    }

    public int getGt_type() {
        return gt_type;
    }

    public void setGt_type(int gt_type) {
        this.gt_type = gt_type;
    }
}
