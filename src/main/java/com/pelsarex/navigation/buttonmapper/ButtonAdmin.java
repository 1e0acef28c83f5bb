package com.pelsarex.navigation.buttonmapper;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; once the user activates it, SystemController may lock the screen.
 */
public class ButtonAdmin extends DeviceAdminReceiver {
}
