/*
 * Team with a name, a seed defaulting to zero and members defaulting to empty.
 */
package com.brarono.app.models

data class Team(val id: String, val name: String, val seed: Int = 0, val members: List<TeamMember> = emptyList())
