/*
 * Stores the call API choice as a raw integer and exposes it as an enum, so an unknown stored
 * number such as 5 reads back as DEFAULT while the field keeps 5.
 */
package com.ralvenex.uniteidentityprovider.models

data class CallSettings (
    private var callApiValue: Int = 0,
    var callUri: String? = null
) {
    var callApi: CallApiType
        get() = CallApiType.fromValue(this.callApiValue)
        set(value: CallApiType) {
            this.callApiValue = value.value
        }

    enum class CallApiType(val value:Int) {
        DEFAULT(0),
        AVAYA(1),
        CUSTOM(-1);

        companion object {
            // Unknown values fall back to DEFAULT
            fun fromValue(value: Int): CallApiType = entries.find {it.value == value} ?: DEFAULT
        }
    }
}
