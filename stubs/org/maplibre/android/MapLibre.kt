// Stand-in for the MapLibre Android SDK, a native map renderer that cannot run here. Only the members the
// app calls: it keeps the camera, markers, polylines, style and listeners so the app's map logic runs,
// and draws nothing.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor() {
    companion object {
        private val instance = MapLibre()

        /**
         * Ignores the context and always returns one shared instance; the SDK's getInstance keeps
         * the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): MapLibre = instance
    }
}
