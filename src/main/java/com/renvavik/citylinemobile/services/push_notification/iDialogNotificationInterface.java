/*
 * Declares one method taking a service area, header and machine serial.
 */
package com.renvavik.citylinemobile.services.push_notification;

public interface iDialogNotificationInterface {

    void sendDialogNotification(String serviceArea, String serviceHeader, String machineSerial);
}
