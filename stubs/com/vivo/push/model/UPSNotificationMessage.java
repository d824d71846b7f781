// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// Clicked-notification message type; the app's receiver only hands it on to the base class.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
