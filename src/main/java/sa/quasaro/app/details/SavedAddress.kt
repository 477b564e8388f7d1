package sa.quasaro.app.details

/** Saved location. */
data class SavedAddress(
    val id: String, val labelAr: String, val line: String, val notesAr: String?,
    val isMain: Boolean, val lat: Double = 24.7136, val lng: Double = 46.6753,
)
