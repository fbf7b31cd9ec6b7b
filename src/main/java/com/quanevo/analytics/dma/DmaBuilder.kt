/*
 * Calls start on each DMAComputable it holds, in the order Builder received them; an instance made
 * with the no-argument constructor holds none, so its start does nothing.
 */
package com.quanevo.analytics.dma

import android.content.Context

class DmaBuilder private constructor(private var dependencies: List<DMAComputable>){
    constructor() : this(listOf())

    fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean) {
        for(d in dependencies) d.start(context,isGdprStatus, isAdsPersonalization)
    }

    class Builder {
        private val dependencies = ArrayList<DMAComputable>()

        fun addDependency(dependency: DMAComputable): Builder {
            dependencies.add(dependency)
            return this
        }

        /**
         * toList copies the list, so later addDependency calls do not change instances already
         * built.
         */
        fun build() = DmaBuilder(dependencies.toList())
    }
}
