/*
 * Decides whether the user may enter the app based on their detected country, then sends them on
 * to home or login. When the session is ready, the screen either restores a cached verdict or
 * starts performCheck. performCheck runs a coroutine that picks a reachable server, detects the
 * country, checks it against the server's allowed list and then the server's region check, and
 * saves the verdict. It reports back only through the setter lambdas it is given, which write into
 * this screen's remembered state. A second effect watches phase and, once it is ALLOWED, asks for
 * notification permission and navigates away.
 */
package com.brarono.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.network.RegionChecker
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * sessionReady only controls when the region check starts. hasSession only picks the destination
 * once access is allowed.
 */
@Composable
fun RegionGateScreen(
    navController: NavController,
    sessionReady: Boolean,
    hasSession: Boolean
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read again on every recomposition. A missing "role" key falls back to "user", so isAdmin is
    // false unless "admin" is stored.
    val isAdmin = context.getSharedPreferences("tourney_prefs", android.content.Context.MODE_PRIVATE)
        .getString("role", "user") == "admin"

    // Starts at CHECKING, so the spinner shows until the cached verdict or performCheck sets a
    // real phase. The value survives recomposition but resets if the screen leaves composition.
    var phase by remember { mutableStateOf(Phase.CHECKING) }
    var countryCode by remember { mutableStateOf("") }
    var countryName by remember { mutableStateOf("") }
    var allowed by remember { mutableStateOf(true) }
    var source by remember { mutableStateOf("") }

    // The result callback is empty. Granting or denying notifications has no effect on navigation.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Проверка региона, как только сессия готова (с кэшем, если он есть)
    LaunchedEffect(sessionReady) {
        // The effect restarts whenever sessionReady changes. While it is false nothing runs and
        // the screen stays on the spinner.
        if (!sessionReady) return@LaunchedEffect
        // A cached result skips the network entirely. Only the code and verdict are restored, not
        // the country name; admins pass a cached block as they pass a fresh one.
        if (RegionChecker.isChecked(context)) {
            countryCode = RegionChecker.cachedCountry(context)
            allowed = RegionChecker.cachedAllowed(context)
            phase = if (allowed || isAdmin) Phase.ALLOWED else Phase.BLOCKED
        } else {
            // Each lambda writes one remembered state variable. Updates made from the coroutine
            // therefore trigger recomposition of this screen.
            performCheck(scope, context, isAdmin,
                { phase = it }, { source = it }, { countryName = it },
                { countryCode = it }, { allowed = it })
        }
    }

    // Если разрешено — просим уведомления и переходим дальше с задержкой
    LaunchedEffect(phase) {
        // Keyed on phase, so reaching ALLOWED from the cache, the first check or a retry all lead
        // here. If phase changes during the delay, the effect is cancelled and navigation does not
        // happen.
        if (phase == Phase.ALLOWED) {
            askNotificationPermission(launcher)
            // Keeps the "region confirmed" state on screen for 700 ms. The permission request is
            // launched without waiting for the user's answer.
            delay(700)
            // popUpTo with inclusive removes region_gate from the back stack, so pressing Back
            // from home or login does not return here.
            navController.navigate(if (hasSession) "home" else "login") {
                popUpTo("region_gate") { inclusive = true }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Brarono", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = textPrimary)
        Text("KZ · BY · RU", color = accentOrange, fontSize = 15.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))

        Spacer(Modifier.height(48.dp))

        // Exactly one branch renders, so the retry button exists only while phase is BLOCKED.
        when (phase) {
            Phase.CHECKING -> {
                CircularProgressIndicator(color = accentBlue)
                Spacer(Modifier.height(20.dp))
                Text("Проверка вашего региона...", color = textPrimary,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Определяем страну по данным SIM-карты и сети",
                    color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center
                )
            }
            Phase.BLOCKED -> {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = error.copy(alpha = 0.12f),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Icon(Icons.Default.Public, contentDescription = null,
                            tint = error, modifier = Modifier.size(52.dp))
                        Text("Регион не поддерживается", fontSize = 19.sp,
                            fontWeight = FontWeight.Bold, color = textPrimary,
                            textAlign = TextAlign.Center)
                        // The name falls back to the code. For example, countryName "" and
                        // countryCode "KZ" give "Ваш регион: KZ (KZ)". After a cached restore the
                        // name is always empty, so this fallback is what shows. An empty code
                        // gives the "could not determine" message instead.
                        Text(
                            if (countryCode.isNotEmpty())
                                "Ваш регион: ${countryName.ifEmpty { countryCode }} ($countryCode)"
                            else "Не удалось определить ваш регион",
                            color = textSecondary, fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            "Приложение доступно только для Казахстана, " +
                                    "Беларуси и России.",
                            color = textSecondary, fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.LocationOn, contentDescription = null,
                                tint = accentBlue, modifier = Modifier.size(16.dp))
                            Text("KZ • BY • RU", color = accentBlue,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }

                        Spacer(Modifier.height(4.dp))

                        // Clears the stored result through RegionChecker, then runs the full check
                        // again. performCheck switches phase back to CHECKING, which replaces this
                        // card with the spinner.
                        Button(
                            onClick = {
                                RegionChecker.forget(context)
                                performCheck(scope, context, isAdmin,
                                    { phase = it }, { source = it }, { countryName = it },
                                    { countryCode = it }, { allowed = it })
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Text("Проверить снова")
                        }

                        if (isAdmin) {
                            Text("Вы вошли как администратор — доступ разрешён.",
                                color = accentOrange, fontSize = 12.sp,
                                textAlign = TextAlign.Center)
                        }
                    }
                }
            }
            Phase.ALLOWED -> {
                Icon(Icons.Default.LocationOn, contentDescription = null,
                    tint = success, modifier = Modifier.size(52.dp))
                Spacer(Modifier.height(14.dp))
                Text("Регион подтверждён", color = success,
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                if (countryCode.isNotEmpty()) {
                    Text(countryCode, color = textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * Takes the launcher created in the composable, because a launcher can only be registered during
 * composition.
 */
private fun askNotificationPermission(
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>
) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33. On older devices nothing is
    // requested.
    if (android.os.Build.VERSION.SDK_INT >= 33) {
        launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** Проверка региона: авто-детект → сверка с сервером → финальное решение. */
private fun performCheck(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    isAdmin: Boolean,
    setPhase: (Phase) -> Unit,
    setSource: (String) -> Unit,
    setName: (String) -> Unit,
    setCode: (String) -> Unit,
    setAllowed: (Boolean) -> Unit
) {
    // Runs in the composition's scope. If the screen is disposed mid-check, the coroutine is
    // cancelled and no verdict is saved.
    scope.launch {
        // Set first so that a retry from BLOCKED shows the spinner for the whole check.
        setPhase(Phase.CHECKING)

        // Подбираем рабочий адрес сервера (основной / локальная сеть).
        try {
            // Local discovery runs when health returns a non-2xx response or does not answer at all.
            val health = try { com.brarono.app.network.RetrofitClient.api(context).health() } catch (_: Exception) { null }
            // health is null when the call throws. "!= true" treats both null and an unsuccessful
            // response as "unreachable".
            if (health?.isSuccessful != true) {
                // сервер не отвечает — ищем локально
                val found = com.brarono.app.network.LocalServerFinder.discover(context)
                // The base URL is switched only when discovery finds a server; otherwise the
                // current configuration stays. The outer catch means a discovery failure never
                // stops region detection.
                if (found != null) com.brarono.app.network.ApiConfig.setLocal(context, found.baseUrl)
            }
        } catch (_: Exception) {}

        // 1) Авто-детект
        val detected = RegionChecker.detect(context)
        // These start from local detection. Each later step may override isAllowed, so the last
        // successful step wins.
        var code = detected.countryCode
        var isAllowed = detected.allowed
        setSource(detected.source)

        // 2) Получаем список разрешённых стран с сервера и сверяем
        try {
            val resp = com.brarono.app.network.RetrofitClient.api(context).regionPolicy()
            val remoteCodes = resp.body()?.allowed_regions
            // The remote list applies only if the response succeeded, the list is non-empty and
            // the code is two characters. Entries are trimmed and upper-cased but the code is not.
            // So [" kz", "by"] allows "KZ" but would not match a lowercase "kz".
            if (resp.isSuccessful && !remoteCodes.isNullOrEmpty() && code.length == 2) {
                isAllowed = remoteCodes.map { it.trim().uppercase() }.contains(code)
            }
        } catch (_: Exception) {}

        // 3) Финальная проверка через серверный эндпоинт (авторитетная)
        if (code.isNotEmpty()) {
            try {
                val resp = com.brarono.app.network.RetrofitClient.api(context)
                    .checkRegion(com.brarono.app.models.RegionCheckRequest(code))
                if (resp.isSuccessful && resp.body() != null) {
                    val body = resp.body()!!
                    // A null allowed keeps the earlier verdict. The country name is still taken
                    // from the body, with an empty string when it is absent.
                    body.allowed?.let { isAllowed = it }
                    setName(body.country_name ?: "")
                }
            } catch (_: Exception) { /* при ошибке остаётся локальный вывод */ }
        }

        // Code and verdict are published before phase changes, so the BLOCKED card already shows
        // the final code when it appears.
        setCode(code)
        setAllowed(isAllowed)
        // Blocked verdicts are saved too, so a later launch restores the block from cache without
        // any network call until the retry clears it. The admin exception is not stored; it is
        // applied only to phase, here and in the cached branch.
        RegionChecker.remember(context, code, isAllowed)
        setPhase(if (isAllowed || isAdmin) Phase.ALLOWED else Phase.BLOCKED)
    }
}
