/*
 * An immutable news entry whose data class gives value equality and copy().
 */
package com.brarono.app.ui.screens

internal data class AppNews(
    val title: String,
    val body:  String,
    val tag:   String,
    val time:  Long,
)
