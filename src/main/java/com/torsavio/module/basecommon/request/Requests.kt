/*
 * Request bodies for the backend, each serialized through a Moshi generated adapter. Only
 * CoordinateRequest's fields and CancelReasonRequest's orderNo accept null; every other field must
 * be given at construction.
 */
package com.torsavio.module.basecommon.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CoordinateRequest(val lon: Double?, val lat: Double?, val coordinateType: String?)

@JsonClass(generateAdapter = true)
class GeneratePresignedUrlRequest(val keys: List<String>)

@JsonClass(generateAdapter = true)
class UpdateDriverClientRequest(val clientId: String)

@JsonClass(generateAdapter = true)
class LoginRequest(val mobile: String, val code: String)

@JsonClass(generateAdapter = true)
class CancelOrderRequest(val orderNo: String, val cancelInitiative: Int)

@JsonClass(generateAdapter = true)
class CancelReasonRequest(val orderNo: String?, val reason: String)
