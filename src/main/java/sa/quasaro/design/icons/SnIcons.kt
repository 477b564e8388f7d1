/*
 * Maps every SnIconName to a Material vector through two lookup tables written as when
 * expressions, one for the filled style and one for the outlined style. vector chooses the table
 * from the filled flag, and get always returns the outlined vector. Because these whens are
 * expressions with no else branch, each must name every SnIconName value, so a new name fails to
 * compile until both tables gain a branch.
 */
package sa.quasaro.design.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AcUnit
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Vectors for [SnIconName], from material-icons-extended.
 *
 * ArrowLeft and ArrowRight are literal directions (chevrons that never flip); Send and SignOut
 * are auto-mirrored vectors, so they follow the reading direction by themselves.
 */
object SnIcons {
    /** The outlined vector of [name]. */
    operator fun get(name: SnIconName): ImageVector = vector(name, filled = false)

    /** The filled or outlined vector of [name]. */
    internal fun vector(name: SnIconName, filled: Boolean): ImageVector =
        if (filled) filledVector(name) else outlinedVector(name)

    /**
     * Filled table; each name here also needs a branch in outlinedVector, and the two should point
     * at the same shape so that switching styles, as SnSwitch does with checked, only changes the
     * fill.
     */
    private fun filledVector(name: SnIconName): ImageVector = when (name) {
        // Plain chevrons, not auto-mirrored ones, so ArrowLeft always points left unless SnIcon is
        // asked to flip it.
        SnIconName.ArrowLeft -> Icons.Filled.ChevronLeft
        SnIconName.ArrowRight -> Icons.Filled.ChevronRight
        // Award is drawn with WorkspacePremium; the SnIconName values are this app's own names and
        // need not match Material's.
        SnIconName.Award -> Icons.Filled.WorkspacePremium
        SnIconName.Bell -> Icons.Filled.Notifications
        SnIconName.Bolt -> Icons.Filled.Bolt
        SnIconName.Calendar -> Icons.Filled.CalendarMonth
        SnIconName.Camera -> Icons.Filled.PhotoCamera
        SnIconName.Check -> Icons.Filled.Check
        SnIconName.CreditCard -> Icons.Filled.CreditCard
        // Document maps to Description and Globe to Language: callers use the SnIconName, never
        // the Material name.
        SnIconName.Document -> Icons.Filled.Description
        SnIconName.Globe -> Icons.Filled.Language
        SnIconName.History -> Icons.Filled.History
        SnIconName.Home -> Icons.Filled.Home
        // MapPin and Marker are two names for two different vectors, Place and LocationOn; they
        // are not aliases of each other.
        SnIconName.MapPin -> Icons.Filled.Place
        SnIconName.Marker -> Icons.Filled.LocationOn
        // Moon and Sun use the DarkMode and LightMode vectors.
        SnIconName.Moon -> Icons.Filled.DarkMode
        SnIconName.Pen -> Icons.Filled.Edit
        SnIconName.Play -> Icons.Filled.PlayArrow
        SnIconName.Plus -> Icons.Filled.Add
        // Auto-mirrored Send: its autoMirror flag is true, so SnIcon never adds a second flip and
        // the arrow follows the reading direction by itself.
        SnIconName.Send -> Icons.AutoMirrored.Filled.Send
        SnIconName.ShieldCheck -> Icons.Filled.VerifiedUser
        // SignOut uses the auto-mirrored Logout for the same reason as Send.
        SnIconName.SignOut -> Icons.AutoMirrored.Filled.Logout
        SnIconName.Snowflake -> Icons.Filled.AcUnit
        SnIconName.Star -> Icons.Filled.Star
        SnIconName.Sun -> Icons.Filled.LightMode
        // Support maps to SupportAgent and Wallet below to AccountBalanceWallet, both from the
        // extended icon set.
        SnIconName.Support -> Icons.Filled.SupportAgent
        SnIconName.Trash -> Icons.Filled.Delete
        // User is Person and Video is Videocam; changing a vector here changes the icon everywhere
        // that name is drawn.
        SnIconName.User -> Icons.Filled.Person
        SnIconName.Video -> Icons.Filled.Videocam
        SnIconName.Wallet -> Icons.Filled.AccountBalanceWallet
        SnIconName.Wrench -> Icons.Filled.Build
    }

    /**
     * Outlined table, kept in the same order as the filled one so the two can be compared branch
     * by branch.
     */
    private fun outlinedVector(name: SnIconName): ImageVector = when (name) {
        SnIconName.ArrowLeft -> Icons.Outlined.ChevronLeft
        SnIconName.ArrowRight -> Icons.Outlined.ChevronRight
        SnIconName.Award -> Icons.Outlined.WorkspacePremium
        SnIconName.Bell -> Icons.Outlined.Notifications
        SnIconName.Bolt -> Icons.Outlined.Bolt
        SnIconName.Calendar -> Icons.Outlined.CalendarMonth
        SnIconName.Camera -> Icons.Outlined.PhotoCamera
        SnIconName.Check -> Icons.Outlined.Check
        SnIconName.CreditCard -> Icons.Outlined.CreditCard
        SnIconName.Document -> Icons.Outlined.Description
        SnIconName.Globe -> Icons.Outlined.Language
        SnIconName.History -> Icons.Outlined.History
        SnIconName.Home -> Icons.Outlined.Home
        SnIconName.MapPin -> Icons.Outlined.Place
        SnIconName.Marker -> Icons.Outlined.LocationOn
        SnIconName.Moon -> Icons.Outlined.DarkMode
        SnIconName.Pen -> Icons.Outlined.Edit
        SnIconName.Play -> Icons.Outlined.PlayArrow
        SnIconName.Plus -> Icons.Outlined.Add
        // AutoMirrored.Outlined rather than Outlined, so the outlined Send mirrors itself exactly
        // like the filled one.
        SnIconName.Send -> Icons.AutoMirrored.Outlined.Send
        SnIconName.ShieldCheck -> Icons.Outlined.VerifiedUser
        // The outlined Logout also comes from the auto-mirrored set, keeping SignOut's direction
        // the same in both styles.
        SnIconName.SignOut -> Icons.AutoMirrored.Outlined.Logout
        SnIconName.Snowflake -> Icons.Outlined.AcUnit
        // The only branch whose outlined vector name differs from the filled one: StarOutline, the
        // hollow star, is used in place of an Outlined.Star.
        SnIconName.Star -> Icons.Outlined.StarOutline
        SnIconName.Sun -> Icons.Outlined.LightMode
        SnIconName.Support -> Icons.Outlined.SupportAgent
        SnIconName.Trash -> Icons.Outlined.Delete
        SnIconName.User -> Icons.Outlined.Person
        SnIconName.Video -> Icons.Outlined.Videocam
        SnIconName.Wallet -> Icons.Outlined.AccountBalanceWallet
        SnIconName.Wrench -> Icons.Outlined.Build
    }
}
