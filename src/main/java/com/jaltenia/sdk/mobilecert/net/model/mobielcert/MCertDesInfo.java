package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

/**
 * An encryption or decryption request to authorise ({@code get-desInfo}).
 */
public class MCertDesInfo {

    public String desSid;
    /** Name of the file or data to be encrypted or decrypted. */
    public String fileName;
    /** Who asks. */
    public String applicant;
    /** Why. */
    public String reason;
    /** Current status, see {@link CertSignStatusEnum}. */
    public String status;
}
