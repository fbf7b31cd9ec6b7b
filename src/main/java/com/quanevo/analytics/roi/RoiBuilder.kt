/*
 * Forwards each call (start, both sendRevenue forms, and stop) to every ROIComputable it holds, in
 * the order Builder added them. An instance made with the no-argument constructor holds none, so
 * every call on it does nothing.
 */
package com.quanevo.analytics.roi

import android.content.Context
import com.quanevo.analytics.AdsDataModel

class RoiBuilder private constructor(private var dependencies: List<ROIComputable>) {
    constructor() : this(listOf())

    fun start(context: Context, isDebug: Boolean) {
        for(d in dependencies) d.start(context,  isDebug)
    }

    fun sendRevenue() {
        for(d in dependencies) d.sendRevenue()
    }

    fun sendRevenue(params: AdsDataModel) {
        for(d in dependencies) d.sendRevenue(params)
    }

    fun stop() {
        for(d in dependencies) d.stop()
    }

    class Builder {
        private val dependencies = ArrayList<ROIComputable>()

        fun addDependency(dependency: ROIComputable): Builder {
            dependencies.add(dependency)
            return this
        }

        /**
         * Built from a copy of the list, so this Builder can be reused without changing earlier
         * instances.
         */
        fun build() = RoiBuilder(dependencies.toList())
    }
}
