package com.elnevel.impl;

import java.util.List;

public interface QysScanResultListener {

    /**
     * @param result names (serial numbers) of the UKeys found
     */
    void onScanResult(List<String> result);
}
