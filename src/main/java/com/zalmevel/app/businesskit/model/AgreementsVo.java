package com.zalmevel.app.businesskit.model;

/**
 * One agreement of a team returned by getAgreementsByAccountAPI ("data.agreements"); needSign tells
 * whether the user must sign it before entering the team.
 */
public class AgreementsVo {
    private boolean needSign;

    public boolean isNeedSign() {
        return needSign;
    }
}
