/*
 * Handles a tap on the login button. It checks both fields and sets the loading state, then a
 * coroutine sends the credentials. On success it stores the session and opens home; otherwise it
 * shows an error toast. The loading state is shared with the button label and is set back to false
 * at the end of the coroutine in both cases.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.brarono.app.models.LoginRequest
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore
import com.brarono.app.notify.PushTokenRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginClickAction(private val scope: CoroutineScope, private val context: Context, private val accountId: MutableState<String>, private val password: MutableState<String>, private val isLoading: MutableState<Boolean>, private val navController: NavController) : (() -> Unit) {
                override fun invoke() {
                    // An empty id or password never reaches the network; only the hint toast is
                    // shown.
                    if (accountId.value.isNotEmpty() && password.value.isNotEmpty()) {
                        isLoading.value = true
                        scope.launch {
                            try {
                                val resp = RetrofitClient.api(context).login(LoginRequest(accountId.value, password.value))
                                // Both a successful HTTP status and success == true in the body
                                // are required; a 200 response with success false goes to the
                                // error branch.
                                if (resp.isSuccessful && resp.body()?.success == true) {
                                    val u = resp.body()?.user
                                    // Each post-login step has its own try, so a failed session
                                    // save or push registration still lets the toast and
                                    // navigation run.
                                    try { SessionStore.save(context, resp.body()?.token, u?.id, u?.account_id, u?.role, u?.avatar_url, u?.rank, u?.nickname, u?.game_server_id, u?.email) } catch (_: Exception) { }
                                    try { PushTokenRegistrar.register(context) } catch (_: Exception) { }
                                    try { Toast.makeText(context, "Успешный вход", Toast.LENGTH_SHORT).show() } catch (_: Exception) { }
                                    // popUpTo login with inclusive removes the login screen from
                                    // the back stack; the plain navigate is the fallback if that
                                    // call throws.
                                    try { navController.navigate("home") { popUpTo("login") { inclusive = true } } } catch (_: Exception) { try { navController.navigate("home") } catch (_: Exception) { } }
                                } else {
                                    // For example, a null body whose error text is blank falls
                                    // through to the default message.
                                    val errMsg = resp.body()?.error ?: resp.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "Ошибка входа"
                                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(context, "Нет связи с сервером. Проверьте адрес сервера.", Toast.LENGTH_LONG).show()
                            }
                            isLoading.value = false
                        }
                    } else {
                        Toast.makeText(context, "Заполните все поля", Toast.LENGTH_SHORT).show()
                    }
                }
            }
