/*
 * Carries an error code and message, plus an optional raw result string and a RetError, between IM
 * library calls and across Android parcels. isSuccess, isSending and toString all read the code.
 * toThrowable wraps the code and message in an ImSdkException, and the static constants are
 * ready-made errors. The parcel constructor and readFromParcel must read fields in the order
 * writeToParcel writes them.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.util.language.LanguageUtil;

public class ErrorMsg implements Parcelable {

    /**
     * These constants are built once, when the class is initialised, so their localised text
     * reflects the language at that moment. Four of them share -1008 and differ only in message.
     */
    public static final ErrorMsg NEED_LOGIN =
            new ErrorMsg(-1008, LanguageUtil.getTextFromId("209130", "未登陆"));
    public static final ErrorMsg FILE_UPLOAD_ERROR =
            new ErrorMsg(-1008, LanguageUtil.getTextFromId("175065", "上传异常"));
    public static final ErrorMsg FILE_UPLOAD_RETURN_ERROR =
            new ErrorMsg(-1008, LanguageUtil.getTextFromId("175065", "上传异常"));
    public static final ErrorMsg UNKNOWN =
            new ErrorMsg(-1008, LanguageUtil.getTextFromId("70124", "未知原因"));
    /**
     * Uses -1009 with an empty message; being negative, it fails isSuccess like the others.
     */
    public static final ErrorMsg SENSITIVE_CANCEL = new ErrorMsg(-1009, "");
    public static final ErrorMsg IM_DISCONNECT = new ErrorMsg(-1010, LanguageUtil.getTextFromId("68153", "消息未连接"));
    private int errorCode = 0;
    private String errorMsg = "";
    private String result;

    private RetError error;

    public RetError getError() {
        return error;
    }

    public void setError(RetError error) {
        this.error = error;
    }

    public ErrorMsg() {
    }

    /**
     * Reads an int, two strings and a parcelable, matching writeToParcel. Any change to that order
     * must be made here, in readFromParcel and in writeToParcel together.
     */
    protected ErrorMsg(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        error = in.readParcelable(RetError.class.getClassLoader());
    }

    public ErrorMsg(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.errorMsg = msg;
    }

    /**
     * Any code from 0 up to but not including 1000 counts as success; the negative codes of the
     * constants above, such as -1008, do not.
     */
    public boolean isSuccess() {
        return errorCode >= 0 && errorCode < 1000;
    }

    /**
     * Code 20004 is above 999, so a sending result also reports isSuccess as false.
     */
    public boolean isSending() {
        return errorCode == 20004;
    }

    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        error = in.readParcelable(RetError.class.getClassLoader());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(errorCode);
        parcel.writeString(errorMsg);
        parcel.writeString(result);
        parcel.writeParcelable(error, i);
    }

    @Override
    public String toString() {
        // Code 0 is treated as "no error" for display only; isSuccess uses the wider 0 to 999
        // rule.
        if (errorCode == 0) {
            return " no error.";
        } else {
            return "error! code: " + errorCode + ", msg: " + errorMsg;
        }

    }

    /**
     * 转为 throwable
     *
     * @return throwable 实例
     */
    public Throwable toThrowable() {
        // Only the code and message carry over; result and error are dropped.
        return new ImSdkException(errorCode, errorMsg);
    }

    public static final Creator<ErrorMsg> CREATOR = new Creator<ErrorMsg>() {
        @Override
        public ErrorMsg createFromParcel(Parcel parcel) {
            return new ErrorMsg(parcel);
        }

        @Override
        public ErrorMsg[] newArray(int i) {
            return new ErrorMsg[i];
        }
    };
}
