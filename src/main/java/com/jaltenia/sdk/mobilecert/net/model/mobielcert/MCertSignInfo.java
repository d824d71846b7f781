package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

import java.util.List;

/**
 * A signing request ({@code querySignInfo}): the document and what the signing certificate
 * must be.
 */
public class MCertSignInfo {

    public String signsId;
    /** Document title. */
    public String title;
    public String previewUrl;
    public String authorizeInfo;
    /** PERSONAL or ENTERPRISE. */
    public String signType;
    public String signName;
    public String alg;
    public String caType;
    public List<String> sealIds;
    public List<String> outRangeSeals;
    public String docId;
    /** See {@link CertSignStatusEnum}. */
    public String status;
}
