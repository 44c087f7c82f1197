/*
 * Groups admin_id, tournament_id and status as three required strings; status is unconstrained
 * text.
 */
package com.brarono.app.models

data class UpdateStatusRequest(val admin_id: String, val tournament_id: String, val status: String)
