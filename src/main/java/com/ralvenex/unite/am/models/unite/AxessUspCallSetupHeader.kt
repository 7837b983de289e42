package com.ralvenex.unite.am.models.unite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of a call setup header. Each field accepts either its full key or its two-letter
 * alternate. The no-arg constructor runs the initializers, so keys missing from the input keep
 * their defaults.
 */
class AxessUspCallSetupHeader(): AxessUspHeader() {
    @SerializedName(alternate = ["RR"], value = "CallResponseReq")
    @Expose
    private var isCallResponseReq : Boolean = false
    @SerializedName(alternate = ["DD"], value = "DigitsToDial")
    @Expose
    private val digitsToDial : String = ""
    @SerializedName(alternate = ["DP"], value = "DigitsToDialPrefix")
    @Expose
    private val digitsToDialPrefix : String = ""

    @SerializedName(alternate = ["AN"], value = "ANumber")
    @Expose
    private val aNumber: String = ""

    @SerializedName(alternate = ["DT"], value = "DisplayText")
    @Expose
    private val displayText : String = ""


    @SerializedName(alternate = ["PR"], value = "Priority")
    private var priority: Int = 0

    @SerializedName(alternate = ["AM"], value = "AnswerMode")
    private var answerMode = 0

    @SerializedName(alternate = ["DM"], value = "DisconnectMode")
    private var disconnectMode = 0

    @SerializedName(alternate = ["SM"], value = "SpeakerMode")
    private var speakerMode: Int = 0

    @SerializedName(alternate = ["MM"], value = "MicMode")
    private var micMode: Int = 0


    /**
     * Returns if the caller requires a call response or not.
     */
    fun isCallResponseReq(): Boolean {
        return isCallResponseReq
    }

    /**
     * Returns the digits to dial.
     */
    fun getDigitsToDial(): String {
        return digitsToDial
    }

    /**
     * Returns the digits to dial prefix.
     */
    fun getDigitsToDialPrefix(): String {
        return digitsToDialPrefix
    }

    /**
     * Returns the display text.
     */
    fun getDisplayText(): String {
        return displayText
    }

    /**
     * Returns the priority requested to initiate the call.
     */
    fun getPriority(): Int {
        return priority
    }

    /*Call Answer Mode.*/
    fun getAnswerMode(): Int {
        return answerMode
    }

    /*Call disconnect mode.*/
    fun getDisconnectMode(): Int {
        return disconnectMode
    }

    /*Speaker Mode.*/
    fun getSpeakerMode(): Int {
        return speakerMode
    }

    /*Microphone Mode.*/
    fun getMicMode(): Int {
        return micMode
    }

    fun getaNumber(): String {
        return aNumber
    }
}
