/*
 * Renders the sign-up form and sends its contents to the server through the register call on
 * RetrofitClient's API. Each field writes to its own remembered state, and the input handlers trim
 * input as it is typed, so the later checks see at most 24, 10 or 5 characters. Pressing the
 * button runs validate first. Only when validate returns null does submit start a coroutine, save
 * the returned session through SessionStore, register the push token and move to the home route.
 * Every failure lands in the shared error state, which the form shows above the button.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.RegisterRequest
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore
import com.brarono.app.notify.PushTokenRegistrar
import com.brarono.app.ui.components.BraronoTextField
import com.brarono.app.ui.components.PasswordField
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch
import kotlin.text.Regex

/**
 * Content lambda with a RowScope receiver, so it can be passed straight as the content slot of a
 * Button or TextButton.
 */
val RegisterLoginLabel: @Composable RowScope.() -> Unit = {
    Text("Войти", color = accentOrange, fontSize = 13.sp)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(navController: NavController) {
    // The context is captured from the composition and used later inside the coroutine for the API
    // client, the session store, the push registrar and the toast.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each field lives in remembered state, so its value survives recomposition but not the screen
    // leaving composition. isLoading disables the button. error holds the single message shown
    // under the fields, and an empty string means none.
    var nickname by remember { mutableStateOf("") }
    var accountId by remember { mutableStateOf("") }
    var serverId by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordConfirm by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    // Returns the message of the first failing rule, or null when every rule passes. The rules are
    // checked in a fixed order, so only one message shows at a time. For example, nickname " a "
    // trims to one character and fails first; accountId "12345678" has 8 digits and fails the 9-10
    // rule; serverId "2403" passes the 3-5 rule.
    fun validate(): String? {
        if (nickname.trim().length < 2) return "Никнейм: минимум 2 символа"
        // The input handler already keeps only digits and cuts at 10, so in practice this rule
        // catches IDs shorter than 9 digits, an empty one included.
        if (!accountId.matches(Regex("^\\d{9,10}$"))) return "ID аккаунта: 9-10 цифр"
        if (!serverId.matches(Regex("^\\d{3,5}$"))) return "ID сервера: 3-5 цифр"
        // Length is counted on the raw password, so leading and trailing spaces count as
        // characters.
        if (password.length < 6) return "Пароль: минимум 6 символов"
        if (password != passwordConfirm) return "Пароли не совпадают"
        if (email.isNotBlank() && !email.matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}\$"))) return "Некорректный адрес почты"
        return null
    }

    // Stops with the validation message when a rule fails. Otherwise it clears the old message and
    // sets isLoading before launching, so the button turns disabled while the request runs.
    fun submit() {
        val v = validate()
        if (v != null) { error = v; return }
        error = ""
        isLoading = true
        // The coroutine belongs to the composition's scope, so it is cancelled if the screen
        // leaves composition before the call returns.
        scope.launch {
            try {
                val api = RetrofitClient.api(context)
                // Nickname and email are sent trimmed, while both password fields are sent exactly
                // as typed.
                val resp = api.register(
                    RegisterRequest(
                        nickname = nickname.trim(),
                        account_id = accountId,
                        game_server_id = serverId,
                        password = password,
                        password_confirm = passwordConfirm,
                        email = email.trim(),
                    )
                )
                val body = resp.body()
                // Success needs all four conditions: an HTTP success status, a parsed body, its
                // success flag and a non-null token. A successful reply with success false or no
                // token goes to the error branch.
                if (resp.isSuccessful && body != null && body.success && body.token != null) {
                    val u = body.user
                    // Values from the returned user take priority. When the user object or one of
                    // its fields is null, nickname, server ID and email fall back to what was
                    // typed, while the other fields are saved as null.
                    SessionStore.save(
                        context,
                        token = body.token,
                        userId = u?.id,
                        accountId = u?.account_id,
                        role = u?.role,
                        avatarUrl = u?.avatar_url,
                        rank = u?.rank,
                        nickname = u?.nickname ?: nickname.trim(),
                        gameServerId = u?.game_server_id ?: serverId,
                        email = u?.email ?: email.trim(),
                    )
                    // Runs only after the session is saved. The home route is then opened with
                    // popUpTo("login") inclusive, which removes the login entry and everything
                    // above it, this screen included, when login is on the back stack.
                    PushTokenRegistrar.register(context)
                    Toast.makeText(context, "Добро пожаловать в Brarono!", Toast.LENGTH_SHORT).show()
                    navController.navigate("home") { popUpTo("login") { inclusive = true } }
                } else {
                    // Message priority is the body's error field, then the raw error body text
                    // when it is not blank, then a fixed fallback. Reading errorBody().string()
                    // consumes that body, so it can be read only once.
                    error = body?.error ?: resp.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "Не удалось зарегистрироваться"
                }
            } catch (e: Exception) {
                // Any exception from building the client, making the call or parsing the reply
                // ends here with one connection message, whatever its real cause.
                error = "Нет связи с сервером. Попробуйте ещё раз."
            }
            // Runs after the success branch, the error branch and the catch alike, so the button
            // is enabled again in each case.
            isLoading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = { Text("Регистрация", color = textPrimary) },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = accentBlue)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Создайте аккаунт Brarono", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(
                "Данные должны совпадать с вашим аккаунтом в Mobile Legends.",
                color = textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp, bottom = 20.dp)
            )

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(1.dp, border)
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // An edit that would make the nickname longer than 24 characters is dropped
                    // whole, so a paste past the limit leaves the old value in place.
                    BraronoTextField(
                        value = nickname,
                        onValueChange = { if (it.length <= 24) nickname = it },
                        label = "Никнейм",
                        modifier = Modifier.fillMaxWidth(),
                        hint = "Так вас будут видеть на турнирах"
                    )
                    // Non-digits are stripped and the result is cut at 10, so pasting "12 345 678
                    // 901" stores "1234567890".
                    BraronoTextField(
                        value = accountId,
                        onValueChange = { accountId = it.filter { c -> c.isDigit() }.take(10) },
                        label = "ID аккаунта",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        hint = "9-10 цифр из профиля Mobile Legends"
                    )
                    // Same filtering with a cap of 5, which matches the upper bound of validate's
                    // 3-5 rule.
                    BraronoTextField(
                        value = serverId,
                        onValueChange = { serverId = it.filter { c -> c.isDigit() }.take(5) },
                        label = "ID сервера",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        hint = "3-5 цифр, например 2403"
                    )
                    PasswordField(
                        value = password,
                        onValueChange = { password = it },
                        label = "Пароль",
                        modifier = Modifier.fillMaxWidth(),
                        hint = "Минимум 6 символов"
                    )
                    // Flags a mismatch live only once something has been typed here, so an empty
                    // confirmation field is not marked. submit still checks equality through
                    // validate.
                    PasswordField(
                        value = passwordConfirm,
                        onValueChange = { passwordConfirm = it },
                        label = "Повторите пароль",
                        modifier = Modifier.fillMaxWidth(),
                        isError = passwordConfirm.isNotEmpty() && passwordConfirm != password,
                        hint = if (passwordConfirm.isNotEmpty() && passwordConfirm != password) "Пароли не совпадают" else null
                    )
                    BraronoTextField(
                        value = email,
                        onValueChange = { email = it },
                        label = "Почта (необязательно)",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Email,
                        hint = "Нужна для восстановления доступа"
                    )

                    if (error.isNotBlank()) {
                        // The colour is written fully qualified because the local error string
                        // shadows the imported theme error inside this function.
                        Text(error, color = com.brarono.app.ui.theme.error, fontSize = 12.sp)
                    }

                    Button(
                        onClick = { submit() },
                        enabled = !isLoading,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // While loading, the button content becomes a small spinner followed by
                        // progress text.
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = textPrimary, strokeWidth = 2.dp)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Создаём аккаунт...", color = textPrimary)
                        } else {
                            Text("Зарегистрироваться", color = textPrimary)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Уже есть аккаунт?", color = textSecondary, fontSize = 13.sp)
                // Pops back to the previous back-stack entry instead of navigating to a route, so
                // no second copy of an earlier screen is stacked.
                TextButton(onClick = { navController.popBackStack() }) {
                    Text("Войти", color = accentBlue, fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
