/*
 * Public-field holder for one group member, filled by UnifyDomainMapper.transform2UniGroupMember.
 */
package com.zalmevel.app.imlib.domain.unify;

public class UniGroupMember {
    public String cid;
    public String uid;
    public int roleType;
    public String name;
    public String pinyin;
    public String logogram;
    /**
     * Null when the source member had no avatar info.
     */
    public UniAvatarData avatar;
    /**
     * Text form of the source gender, produced with String.valueOf.
     */
    public String gender;
    public String team;
    public int reminder;
    public boolean isRobot;
    public String department;
    public String position;
    public String subCompany;
    public String mobile;
    public String telephone;
    public String jobNum;
    public String extendMap;
}
