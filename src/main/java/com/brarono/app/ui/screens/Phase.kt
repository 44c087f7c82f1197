/*
 * Enumerates three phases, CHECKING, ALLOWED and BLOCKED, with no attached behaviour.
 */
package com.brarono.app.ui.screens

enum class Phase { CHECKING, ALLOWED, BLOCKED }
