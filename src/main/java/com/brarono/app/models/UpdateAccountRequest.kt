/*
 * Bundles nickname, account_id, game_server_id and email as four required, non-null strings.
 */
package com.brarono.app.models

data class UpdateAccountRequest(val nickname: String, val account_id: String, val game_server_id: String, val email: String)
