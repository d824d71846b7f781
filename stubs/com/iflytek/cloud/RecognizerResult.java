// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
// One dictation result as JSON: {"sn":..,"ls":..,"ws":[{"cw":[{"w":".."}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
