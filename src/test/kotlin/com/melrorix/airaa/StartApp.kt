package com.melrorix.airaa

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import n8n.N8nWebhook
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The app's start (README): the n8n stand-in answers on this machine while the manifest's launcher
 * activity runs under Robolectric, and the first screen's views are printed. Its name keeps it out
 * of the test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val webhook = N8nWebhook().start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()
            // Run posted work so the first screen is filled in before it is printed.
            shadowOf(Looper.getMainLooper()).idle()
            println("Started ${launcher.simpleName}; n8n stand-in on http://127.0.0.1:5678/")
            printView(activity.window.decorView.findViewById(android.R.id.content), 0)
        } finally {
            webhook.stop()
        }
    }

    private fun printView(view: View, depth: Int) {
        // A hidden view is skipped together with everything under it.
        if (view.visibility != View.VISIBLE) return
        // An id with no resource entry name gives null, so the view prints without an id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Empty text is left out rather than printed as "".
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
    }
}
