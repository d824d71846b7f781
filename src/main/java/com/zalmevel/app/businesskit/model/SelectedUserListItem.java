package com.zalmevel.app.businesskit.model;

import java.io.Serializable;

/**
 * One entry chosen in the user picker: its kind (4 = user), id and company id.
 */
public class SelectedUserListItem implements Serializable {
    public int type;
    public String id;
    public String cid;
}
