/*
 * Pins filterInput: numeric input keeps only digits, Arabic-Indic ones turned to ASCII, then cut
 * to maxLength; other input keeps every character and is cut only when maxLength is given.
 */
package sa.quasaro.design

import org.junit.Assert.assertEquals
import org.junit.Test
import sa.quasaro.design.component.filterInput

/** The design system's own rules that the forms rest on. */
class DesignRulesTest {
    @Test
    fun numericFieldsKeepDigitsUpToTheirLength() {
        assertEquals("1234", filterInput("١٢a34567", numeric = true, maxLength = 4))
        assertEquals("05 1", filterInput("05 1", numeric = false, maxLength = null))
        assertEquals("abc", filterInput("abcdef", numeric = false, maxLength = 3))
    }
}
