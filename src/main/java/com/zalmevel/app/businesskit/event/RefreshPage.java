package com.zalmevel.app.businesskit.event;

/**
 * Posted on the EventBus when the main screen is already open and must reload its data
 * (after a new login or a team switch) instead of being started again.
 */
public class RefreshPage {
}
