package com.zalmevel.app.businesskit.module.employee.select.bean;

/**
 * Group rules handed to the user picker when members are added to a group: adding only from
 * inside the company, whether outside users may join, and whether the group crosses systems.
 */
public class ExtraParams {
    public boolean isInnerGroupAdd;
    public boolean groupEnableOuterJoin;
    public boolean sysCrossGroup;
}
