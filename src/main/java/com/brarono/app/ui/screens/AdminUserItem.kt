/*
 * Draws one entry of a lazy user list as a full-width clickable card with a border colour that
 * reflects the user's status. The instance holds the user list and a shared MutableState of
 * UserData; invoke takes an item index. Both the click handler userClickAction and the card body
 * userCardContent receive the selected user and that same state holder.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarono.app.models.UserData
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.warning

class AdminUserItem(
    private val items: List<UserData>,
    private val actionTarget: MutableState<UserData?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws IndexOutOfBoundsException; the
        // scope parameter is not read.
        val user = items[index]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { userClickAction(user, actionTarget) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                // Border colour marks banned users first, then admins and moderators
                border = BorderStroke(1.dp, when {
                    // A banned admin gets the error colour because the first matching branch wins;
                    // role checks are exact, so "Admin" gets the default border.
                    user.banned -> error.copy(alpha = 0.6f)
                    user.role == "admin" -> accentOrange.copy(alpha = 0.5f)
                    user.role == "moderator" -> warning.copy(alpha = 0.5f)
                    else -> border
                })
            ) {
                userCardContent(user, actionTarget)
            }
    }
}
