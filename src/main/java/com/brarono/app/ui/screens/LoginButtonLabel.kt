/*
 * Login button text that switches to the progress label while the shared loading state is true and
 * back once the login action resets it.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.ui.theme.textPrimary

@Composable
internal fun RowScope.LoginButtonLabel(isLoading: MutableState<Boolean>) {
                    Text(if (isLoading.value) "Вход..." else "Войти", color = textPrimary)
                }
