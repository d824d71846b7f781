package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * The page that lists the use records of a seal: its title and address.
 */
public class QysSealRecordUrl implements Serializable {

    public String title;
    public String url;
}
