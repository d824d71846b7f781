package com.jaltenia.sdk.mobilecert.net.model;

import java.util.List;

/**
 * What a signing request requires of the certificate used: subject type and name, algorithm,
 * CA, the seals allowed and the seals excluded.
 */
public class ArgsBean {

    /** PERSONAL for a personal signature, otherwise an enterprise seal. */
    public String signType;
    public String signName;
    public String alg;
    public String caType;
    public List<String> sealIds;
    public List<String> outRangeSeals;
    public String docId;
}
