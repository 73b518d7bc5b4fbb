/*
 * Carries a login response in seventeen mutable, non-null properties, each required at
 * construction.
 */
package com.brireno.modulebase.beans

/**
 * Data class equality and copy span every property; expires_in and oaExpire stay strings, not
 * numbers.
 */
data class LoginResponseModel(var access_token: String, var token_type: String
                              , var refresh_token: String, var expires_in: String
                              , var scope: String, var userFrom: Int, var oaToken: String
                              , var appCode: String, var isAdmin: Boolean, var userName: String
                              , var userId: String, var realName: String, var oaExpire: String
                              , var appHost: String, var userCode: String, var LtpaToken: String
                              , var jti: String)
