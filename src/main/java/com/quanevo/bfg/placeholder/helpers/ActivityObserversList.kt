/*
 * Passes every activity callback on to registered observers in list order, and addObserver keeps
 * that list sorted by priority. The host activity calls the ActivityListener methods on this list,
 * and each observer gets a call only after all observers ahead of it. An observer that throws
 * stops delivery to the rest. Observers are never removed.
 */
package com.quanevo.bfg.placeholder.helpers

import android.content.Intent
import android.util.Log

/** Helper class to work with activity */
class ActivityObserversList: ActivityListener {

    /** Keeps list of implementations of ActivityListener interface for syncing with activity */
    private val listeners = ArrayList<ActivityObserver>()

    override fun onActivityCreate() {
        listeners.forEach { listener ->
            listener.onActivityCreate()
        }
    }

    override fun onActivityStart() {
        listeners.forEach { listener ->
            listener.onActivityStart()
        }
    }

    override fun onActivityResume() {
        listeners.forEach { listener ->
            listener.onActivityResume()
        }
    }

    override fun onActivityPause() {
        listeners.forEach { listener ->
            listener.onActivityPause()
        }
    }

    override fun onActivityStop() {
        listeners.forEach { listener ->
            listener.onActivityStop()
        }
    }

    override fun onActivityDestroy() {
        listeners.forEach { listener ->
            listener.onActivityDestroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        listeners.forEach { listener ->
            listener.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onActivityBackPressed() {
        listeners.forEach { listener ->
            listener.onActivityBackPressed()
        }
    }

    override fun onActivityNewIntent(intent: Intent) {
        listeners.forEach { listener ->
            listener.onActivityNewIntent(intent)
        }
    }

    /**
     * The given priority is stored first, so adding an existing observer again can move it. sortBy
     * orders by enum declaration, HIGH first, and is stable, so equal priorities keep insertion
     * order: adding A (STANDARD), then B (HIGH), then C (STANDARD) gives B, A, C.
     */
    fun addObserver(observer: ActivityObserver, priority: ActivityObserver.Priority = ActivityObserver.Priority.STANDARD) {
        observer.activityObserverPriority = priority

        // contains uses equals, so an equal observer counts as a duplicate and is neither added
        // again nor told onAddInObserversList.
        if (listeners.contains(observer)) {
            Log.i("ActivitySubscribe", "adding duplicate listener")
            listeners.sortBy { it.activityObserverPriority }
        } else {
            listeners.add(observer)
            observer.onAddInObserversList()
            if (listeners.size > 1 ) {
                listeners.sortBy { it.activityObserverPriority }
            }
        }
    }

    fun dump() {
        Log.i("ActivitySubscribe ","------ dump --------")
        listeners.forEach { listener ->
            Log.i("ActivitySubscribe ", listener::class.java.name + " p = " + listener.activityObserverPriority)
        }
    }
}
