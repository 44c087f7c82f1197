/*
 * Pairs a nullable success flag with messages, which default to an empty list.
 */
package com.brarono.app.models

data class ChatResponse(
    val success: Boolean?,
    val messages: List<ChatMessage> = emptyList()
)
