package com.zalmevel.app.imkit.utils;

/**
 * Options of the "select messages" mode started by a web page: sureWay 1 lets the user confirm an
 * empty selection, any other value needs at least one message.
 */
public class ChooseMsgManager {

    private static int sureWay;

    private ChooseMsgManager() {
    }

    public static int getSureWay() {
        return sureWay;
    }

    public static void setSureWay(int way) {
        sureWay = way;
    }
}
