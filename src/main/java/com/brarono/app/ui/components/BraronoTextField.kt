/*
 * Wraps Material 3 OutlinedTextField in the app's look: single line, 10dp rounded corners, theme
 * colours for text, cursor and borders, and a label in the secondary colour. PasswordField reuses
 * the same field, forcing the password keyboard and masking the input with
 * PasswordVisualTransformation, while keeping the error state and the supporting text. Both
 * functions take hint and helper, but only helper reaches the field; hint matters only as helper's
 * default value.
 */
package com.brarono.app.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

/** The app's outlined field; hint (registration) and helper (settings) both show under it. */
@Composable
fun BraronoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    isError: Boolean = false,
    hint: String? = null,
    helper: String? = hint,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // When helper is null, the supporting slot gets null and nothing is drawn under the field.
    // Otherwise the text turns to the error colour while isError is true, so hint = "8+ chars"
    // with isError = true shows that hint in red.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, color = textSecondary) },
        singleLine = true,
        isError = isError,
        supportingText = helper?.let { { Text(it, color = if (isError) error else textSecondary) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            cursorColor = accentBlue,
            focusedBorderColor = accentBlue,
            unfocusedBorderColor = border
        )
    )
}

/** A BraronoTextField whose text is masked. */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    hint: String? = null,
    helper: String? = hint
) = BraronoTextField(value, onValueChange, label, modifier, KeyboardType.Password, isError,
    helper = helper, visualTransformation = PasswordVisualTransformation())
