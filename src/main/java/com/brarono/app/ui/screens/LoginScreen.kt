/*
 * Shows the sign-in form: account ID and password fields, a sign-in button, a link to registration
 * and a button for changing the server address. Every piece of state is a separately remembered
 * MutableState holder. The click, change and dismiss handlers are action objects that receive
 * these holders and write to them. The screen itself reads the holders only to render. The server
 * address is shown at the bottom, and tapping it opens an AlertDialog. That dialog edits a
 * separate urlInput holder, and its save action receives that holder together with serverUrl.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.network.ApiConfig
import com.brarono.app.ui.components.BraronoTextField
import com.brarono.app.ui.components.PasswordField
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary

@Composable
fun LoginScreen(navController: NavController) {
    // The same context is used to read the stored server address and is handed to the save and
    // login actions.
    val context = LocalContext.current
    // This scope is tied to the composition, so coroutines that LoginClickAction launches in it
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // State lives in MutableState holders, as the fragment actions take them
    val accountId = remember { mutableStateOf("") }
    // The password sits in its own holder. Only PasswordChangeAction receives it for writing, and
    // LoginClickAction receives it for reading.
    val password = remember { mutableStateOf("") }
    // While this is true, the sign-in button is disabled and LoginButtonLabel sees the same
    // holder. Only LoginClickAction receives it here, so only that action can flip it.
    val isLoading = remember { mutableStateOf(false) }
    // remember runs ApiConfig.get only when the screen first enters composition. The value shown
    // later changes only through writes to this holder, not by re-reading the config.
    val serverUrl = remember { mutableStateOf(ApiConfig.get(context)) }
    // This is seeded once from serverUrl. The dialog edits this copy only. Neither the cancel
    // action nor the reopen tap resets it, so text typed before a cancel is still in the field
    // when the dialog reopens.
    val urlInput = remember { mutableStateOf(serverUrl.value) }
    // This flag is set to true by the server-address button at the bottom. HideServerDialogAction
    // and SaveServerUrlAction also receive it.
    val showServerDialog = remember { mutableStateOf(false) }

    // The dialog is composed only while the flag is true. A back press or outside tap runs the
    // same HideServerDialogAction as the cancel button.
    if (showServerDialog.value) {
        AlertDialog(
            onDismissRequest = HideServerDialogAction(showServerDialog),
            confirmButton = {
                TextButton(onClick = SaveServerUrlAction(context, urlInput, serverUrl, showServerDialog),
                    content = ComposableSingletonsLoginScreen.serverSaveLabel)
            },
            dismissButton = {
                TextButton(onClick = HideServerDialogAction(showServerDialog),
                    content = ComposableSingletonsLoginScreen.serverCancelLabel)
            },
            title = { Text("Адрес сервера", color = textPrimary) },
            text = {
                OutlinedTextField(
                    value = urlInput.value,
                    onValueChange = UrlInputChangeAction(urlInput),
                    label = ComposableSingletonsLoginScreen.serverFieldLabel,
                    placeholder = ComposableSingletonsLoginScreen.serverFieldPlaceholder,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            },
            containerColor = cardBg
        )
    }

    // The content is centered vertically and horizontally inside a 28dp page padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Brarono", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = textPrimary)
        Text("Вход в аккаунт", color = accentOrange, fontSize = 15.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))

        Spacer(Modifier.height(32.dp))

        // The account ID field shows accountId.value, and AccountIdChangeAction receives the
        // holder to write each edit.
        BraronoTextField(
            value = accountId.value,
            onValueChange = AccountIdChangeAction(accountId),
            label = "ID аккаунта",
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        // PasswordField gets the same value and change-action pairing as the ID field, backed by
        // the password holder.
        PasswordField(
            value = password.value,
            onValueChange = PasswordChangeAction(password),
            label = "Пароль",
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(20.dp))

        // Disabling the button while isLoading is true keeps a second tap from starting another
        // login with the same holders.
        Button(
            onClick = LoginClickAction(scope, context, accountId, password, isLoading, navController),
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
            shape = RoundedCornerShape(10.dp)
        ) {
            // The label gets the isLoading holder itself rather than its value, so it reads the
            // current state while composing.
            LoginButtonLabel(isLoading)
        }

        // The register link hands navigation to RegisterNavigateAction with this screen's
        // NavController.
        TextButton(onClick = RegisterNavigateAction(navController),
            content = ComposableSingletonsLoginScreen.registerLinkLabel)

        Spacer(Modifier.height(12.dp))

        // The current server address; a tap opens the dialog that changes it
        TextButton(onClick = { showServerDialog.value = true }) {
            // This text reads serverUrl.value, so it recomposes with the new address whenever that
            // holder is written.
            Text("Сервер: ${serverUrl.value}", color = textSecondary, fontSize = 12.sp)
        }
    }
}
