package com.brarono.app.ui.screens

import com.brarono.app.models.UserData

// Ключ элемента списка пользователей
object UserIdSelector : (UserData) -> Any? {
    /**
     * Keyed by id so reloads keep each row's state; ids must be unique.
     */
    override fun invoke(it: UserData) = it.id
}
