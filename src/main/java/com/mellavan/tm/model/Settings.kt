/*
 * Defines a single settings key, MESSAGE_VERSION, which has no code value.
 */
package com.mellavan.tm.model

enum class Settings {
    MESSAGE_VERSION
}
