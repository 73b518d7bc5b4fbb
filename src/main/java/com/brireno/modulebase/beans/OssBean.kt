/*
 * Holds seven non-null strings, copied from the constructor parameters into mutable properties by
 * the init block.
 */
package com.brireno.modulebase.beans

/**
 * This is not a data class, so equality is by identity and toString shows no fields.
 */
class OssBean(AccessKeyId: String, AccessKeySecret: String, Expiration: String, RequestId: String,
              SecurityToken: String, bucket: String, region: String) {
    var AccessKeyId: String
    var AccessKeySecret: String
    var Expiration: String
    var RequestId: String
    var SecurityToken: String
    var bucket: String
    var region: String

    /**
     * The this. prefix is needed because each parameter shadows its same-named property.
     */
    init {
        this.AccessKeyId = AccessKeyId
        this.AccessKeySecret = AccessKeySecret
        this.Expiration = Expiration
        this.RequestId = RequestId
        this.SecurityToken = SecurityToken
        this.bucket = bucket
        this.region = region
    }
}
