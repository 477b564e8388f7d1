package sa.quasaro.app.auth

/** A failed backend call; [message] is the Arabic text to show. */
class TransportFailure(message: String) : Exception(message)
