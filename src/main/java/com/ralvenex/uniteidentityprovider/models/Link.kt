/*
 * Text and link pair that Gson reads from either capitalized or lowercase JSON keys, and that is
 * Java-serializable.
 */
package com.ralvenex.uniteidentityprovider.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Link(
    @SerializedName(value = "Text", alternate = ["text"]) val text: String,
    @SerializedName(value = "Link", alternate = ["link"]) val uri: String
): Serializable
