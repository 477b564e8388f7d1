/*
 * Renders editable fields for an address's label, line and access notes. They are stacked in the
 * caller's column with Space.s3 gaps between them.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.tokens.Space

@Composable
internal fun ColumnScope.AddressFieldsContent(
    editLabel: MutableState<String>,
    editLine: MutableState<String>,
    editNotes: MutableState<String>,
) {
    // Each field shows the caller's MutableState and writes every change straight back, so the
    // caller owns the edited text and nothing here checks it.
    SnTextField(
        value = editLabel.value,
        onValueChange = { editLabel.value = it },
        label = "الاسم",
    )
    Spacer(modifier = Modifier.height(Space.s3))

    SnTextField(
        value = editLine.value,
        onValueChange = { editLine.value = it },
        label = "العنوان",
    )
    Spacer(modifier = Modifier.height(Space.s3))

    SnTextField(
        value = editNotes.value,
        onValueChange = { editNotes.value = it },
        label = "ملاحظات الوصول",
    )
}
