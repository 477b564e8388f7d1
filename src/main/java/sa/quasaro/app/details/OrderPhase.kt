package sa.quasaro.app.details

/** Lifecycle phase of an order. */
enum class OrderPhase { ACTIVE_BEFORE_START, IN_PROGRESS, COMPLETED, CANCELED }
