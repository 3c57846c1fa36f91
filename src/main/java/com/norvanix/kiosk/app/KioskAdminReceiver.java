package com.norvanix.kiosk.app;

import android.app.admin.DeviceAdminReceiver;

/** The app's device admin: as device owner, the kiosk screen holds the panel in lock-task mode. */
public final class KioskAdminReceiver extends DeviceAdminReceiver {
}
