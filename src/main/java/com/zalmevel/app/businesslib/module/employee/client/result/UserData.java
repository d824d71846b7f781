/*
 * Holds one user record with a getter and setter per field. getGender is the one accessor that
 * interprets its value; every other getter returns exactly what was set. The avatar is a nested
 * AvatarData, and extendMap is left untyped.
 */
package com.zalmevel.app.businesslib.module.employee.client.result;

/**
 * A user (employee) as the server sends it. gender is "male" or "female";
 * {@link #getGender()} gives it as the IM code (1 male, 2 female, 0 unknown).
 */
public class UserData {
    /**
     * Nested object; getAvatar returns whatever was set, which may be null.
     */
    private AvatarData avatar;
    private String imCid;
    private String id;
    private String name;
    private String workstate;
    /**
     * As a primitive int, send reads 0 until it is set.
     */
    private int send;
    private String pinyin;
    private String logogram;
    private String team;
    private String department;
    private String position;
    private String subCompany;
    private String mobile;
    private String telephone;
    private String sysId;
    private String status;
    private String jobNum;
    private String sys_imcid;
    private String sys_empid;
    /**
     * Kept as the raw string; no getter returns it unchanged, since getGender maps it to a number.
     */
    private String gender;
    /** Extra attributes, a JSON object. */
    private Object extendMap;

    public AvatarData getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarData avatar) {
        this.avatar = avatar;
    }

    public String getImCid() {
        return imCid;
    }

    public void setImCid(String imCid) {
        this.imCid = imCid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkstate() {
        return workstate;
    }

    public void setWorkstate(String workstate) {
        this.workstate = workstate;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getLogogram() {
        return logogram;
    }

    public void setLogogram(String logogram) {
        this.logogram = logogram;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSubCompany() {
        return subCompany;
    }

    public void setSubCompany(String subCompany) {
        this.subCompany = subCompany;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getSys_imcid() {
        return sys_imcid;
    }

    public void setSys_imcid(String sys_imcid) {
        this.sys_imcid = sys_imcid;
    }

    public String getSys_empid() {
        return sys_empid;
    }

    public void setSys_empid(String sys_empid) {
        this.sys_empid = sys_empid;
    }

    /**
     * The literal comes first in each equals call, so a null gender does not throw and gives 0.
     * The match is case-sensitive: "male" or "1" gives 1, "female" or "2" gives 2, and "Male",
     * "0", "" or null all give 0.
     */
    public int getGender() {
        if ("male".equals(gender) || "1".equals(gender)) {
            return 1;
        }
        if ("female".equals(gender) || "2".equals(gender)) {
            return 2;
        }
        return 0;
    }

    /**
     * The setter takes the raw string, so setGender("2") followed by getGender() gives 2; no
     * setter takes the numeric code.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Declared as Object, so callers must check its runtime type before casting.
     */
    public Object getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Object extendMap) {
        this.extendMap = extendMap;
    }
}
