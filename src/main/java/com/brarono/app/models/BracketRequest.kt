/*
 * Request body naming the tournament whose bracket is being asked for.
 */
package com.brarono.app.models

data class BracketRequest(val tournament_id: String)
