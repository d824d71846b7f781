// Stand-in for EsDeviceInfo of the ExcelSecu Bluetooth scanner SDK (com.excelsecu.esbtscanner, a
// vendor SDK no registry serves): only the members this project calls.
package com.excelsecu.esbtscanner;

import java.util.Objects;

public class EsDeviceInfo {

    private final String name;
    private final String address;

    public EsDeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EsDeviceInfo)) {
            return false;
        }
        return Objects.equals(address, ((EsDeviceInfo) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }
}
