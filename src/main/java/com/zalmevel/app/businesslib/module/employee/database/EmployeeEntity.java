/*
 * Holds one employee's record as plain public fields with no behaviour of its own, so callers read
 * and write them directly; each String starts as null and each number as 0, except defmark.
 */
package com.zalmevel.app.businesslib.module.employee.database;

/**
 * 员工实体
 *
 * @ClassName EmployeeEntity
 */
public class EmployeeEntity {
    public String id;
    public String name;
    public String pinyin;
    public String jobNum;
    public String telephone;
    public String mobile;
    public int gender;
    /**
     * Starts at -1 rather than 0, so a record whose defmark was never assigned can be told apart
     * from one explicitly set to 0.
     */
    public int defmark = -1;
    public String department;
    public String avatar_background;
    public String position;
    public String avatar;
    public String cid;
    public String subcompany;
    public String team;
    public String avatar_name;
    public String status;
    public String emuser;
    public String work_state;
    public String system_options;
    public String extra_1;
    public String extra_2;
    public String extra_3;
    public String extra_4;
    public int open_action;
    public String open_link;
    public long update_tag;
    public String extend_map;
    public int send;
}
