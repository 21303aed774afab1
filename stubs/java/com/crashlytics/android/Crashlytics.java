// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit: sends no crash reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
