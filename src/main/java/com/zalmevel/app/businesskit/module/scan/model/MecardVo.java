/*
 * Plain holder for the fields of one scanned contact card; each is a String that stays null until
 * a parser sets it, and nothing here checks or formats the values.
 */
package com.zalmevel.app.businesskit.module.scan.model;

/**
 * A contact card read from a scanned MECARD or vCard code.
 */
public class MecardVo {
    private String name;
    private String company;
    private String dept;
    private String title;
    /**
     * Mobile and telephone are separate slots, so a card's two kinds of number are kept apart
     * rather than merged.
     */
    private String mobile;
    private String telephone;
    private String email;
    private String address;
    private String url;
    private String mark;
    private String birthday;

    /**
     * Every getter returns the stored value as is, null included, so readers must handle a missing
     * field.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
