package com.dorsalin

import com.dorsalin.sdk.models.InAppMessage
import com.dorsalin.sdk.models.InAppMessageButton

/**
 * Mutable holder whose button may be null.
 */
data class InAppMessageAction(
    var message: InAppMessage,
    var button: InAppMessageButton?,
    var interaction: Boolean
)
