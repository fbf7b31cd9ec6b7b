/*
 * A Robolectric environment plugin run before each application is set up. It marks external
 * storage mounted, adds a "shared" external directory, and empties the engine log file that
 * AppHost reads, so engineCalls covers only the current test's start.
 */
package com.quanevo.bfg.placeholder

import android.os.Environment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The host's part before each start of the application, as on a device: shared storage is
 * mounted, and the engine stand-in's log begins empty.
 */
class DeviceHost : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("shared")
        File(System.getenv("GAME_LAUNCHER_LOG")).writeText("")
    }
}
