/*
 * Shows a one-time update prompt. On first composition it fetches the server's version info and
 * compares its version code with the installed one. If the server's code is higher, a dialog
 * offers to open a download link. Blank server fields fall back to default text or a URL built
 * from the configured base. Any button press or dismissal sets the shown flag, which hides the
 * dialog while this composition lasts.
 */
package com.brarono.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.brarono.app.models.AppVersionResponse
import com.brarono.app.network.ApiConfig
import com.brarono.app.network.RetrofitClient

@Composable
fun UpdateAvailableDialog() {
    val ctx = LocalContext.current
    // Stays null after a failed request or a non-successful response, which keeps the dialog
    // hidden.
    var remote by remember { mutableStateOf<AppVersionResponse?>(null) }
    var shown by remember { mutableStateOf(false) }

    val currentCode = remember { appVersionCode(ctx) }

    // The Unit key makes the request run once, when the composable enters composition.
    LaunchedEffect(Unit) {
        remote = try {
            val r = RetrofitClient.api(ctx).getAppVersion()
            if (r.isSuccessful) r.body() else null
        } catch (_: Exception) {
            // тихо: если версия не проверилась — просто не показываем окно
            null
        }
    }

    val latest = remote
    val latestCode = latest?.latest_version_code ?: 0

    // A missing remote code counts as 0. For example, installed 5 and remote 7 shows the dialog,
    // while an equal or lower remote code does not.
    val needUpdate = (latest != null && latestCode > currentCode)

    if (needUpdate && !shown) {
        // The fallback URL is the configured base string with "apk" appended directly.
        val url = (latest?.download_url?.takeIf { it.isNotBlank() }
            ?: (ApiConfig.get(ctx) + "apk"))

        val verName = latest?.latest_version_name?.takeIf { it.isNotBlank() }
        val title = "Доступно обновление" + (verName?.let { " $it" } ?: "")
        val msg = latest?.update_message?.takeIf { it.isNotBlank() }
            ?: "Вышла новая версия приложения. Скачайте APK и установите поверх старой версии."

        AlertDialog(
            onDismissRequest = { shown = true },
            confirmButton = {
                TextButton(onClick = {
                    try {
                        // Launch failures are swallowed, and the dialog still closes.
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Exception) { }
                    shown = true
                }) { Text("Скачать") }
            },
            dismissButton = {
                TextButton(onClick = { shown = true }) { Text("Позже") }
            },
            title = { Text(title) },
            text = { Text(msg) }
        )
    }
}

private fun appVersionCode(ctx: Context): Int {
    return try {
        val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // On API 28 and above, the long code is truncated to Int.
        if (Build.VERSION.SDK_INT >= 28) pInfo.longVersionCode.toInt() else @Suppress("DEPRECATION") pInfo.versionCode
    } catch (_: Exception) {
        // With 0 here, any positive remote code triggers the prompt.
        0
    }
}
