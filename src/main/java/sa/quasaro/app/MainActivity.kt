package sa.quasaro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import sa.quasaro.app.auth.SessionStore
import sa.quasaro.app.shell.NaseejMaps

/** The single Activity — the whole UI is the Compose tree in [Root]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent so the key is in place before any map in the tree is built.
        NaseejMaps.setApiKey("YOUR_MAPS_API_KEY")
        // Load the persisted session before the UI renders.
        SessionStore.init(applicationContext)
        setContent {
            Root(
                onLogout = {
                    SessionStore.clear()
                    // Re-launch cleanly after logout.
                    recreate()
                }
            )
        }
    }
}
