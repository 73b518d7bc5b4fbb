/*
 * Holds one alert task record as a mutable Kotlin data class, whose equality, hashing, copy and
 * toString cover all twenty-one constructor properties.
 */
package com.brireno.modulecommand.net.data.alert

/**
 * Every property is non-null and has no default, so each one must be given at construction; the
 * dates and images stay plain strings and status stays a bare Int.
 */
data class AlertTaskBean(
    var createDate: String,
    var createUser: String,
    var creatorId: String,
    var creatorName: String,
    var creatorOrgName: String,
    var creatorAvatar: String,
    var delFlag: Boolean,
    var description: String,
    var executorId: String,
    var executorName: String,
    var feedbackTime: String,
    var id: String,
    var images: String,
    var indexModuleId: String,
    var indexModuleName: String,
    var indexWarningMsgId: String,
    var indexWarningMsgName: String,
    var status: Int,
    var title: String,
    var updateDate: String,
    var updateUser: String
)
