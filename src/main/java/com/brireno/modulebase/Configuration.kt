/*
 * Holds compile-time URL, code and key constants, one mutable skin flag and two URL checks.
 * Release and debug endpoints appear as paired constants, and nothing here chooses between them,
 * so callers must pick one. Both URL checks accept a nullable string and return false for null.
 */
package com.brireno.modulebase

object Configuration {

    const val OA_URL = "http://oa.corp.example"
    const val KNOWLEDGE_URL_MORE = "http://oa.corp.example:8096/kms/knowledge/mobile/mportal/index.jsp?type=docPublishTime"
    const val KNOWLEDGE_URL_MORE_DEBUG = "http://testcoa.corp.example:9096/kms/knowledge/mobile/mportal/index.jsp?type=docPublishTime"
    const val KM_CALENDER = "http://oa.corp.example:8090/km/calendar/km_calendar_main/kmCalendarMain.do?method=addEvent"
    const val KM_CALENDER_DEBUG = "http://testcoa.corp.example:8080/km/calendar/km_calendar_main/kmCalendarMain.do?method=addEvent"

    const val COMMAND_URL = "http://bigdatah5.group.example/#/directCentre"
    const val COMMAND_DEBUG_URL = "http://bigdatah5.groupdev.example/#/directCentre"
    const val POLICY_URL = "http://h5.group.example/#/project-cockpit/home"
    const val POLICY_DEBUG_URL = "http://h5.groupdev.example/#/project-cockpit/home"
    const val ALERT_URL = "http://bigdatah5.group.example/#/warningList"
    const val ALERT_DEBUG_URL = "http://bigdatah5.groupdev.example/#/warningList"

    const val FDC_CLOUD = "https://www.fdccloud.com"

    const val APP_YY_GYSPJ = "APP-YY-GYSPJ"
    const val APP_YY_TJ = "APP-YY-TJ"
    const val ENCRYPTE_KEY = "YOUR_ENCRYPT_KEY"
    const val organizationId = "1105441814657167361"
    const val AUTH_USERNAME = "YOUR_AUTH_USERNAME"
    const val AUTH_PASSWORD = "YOUR_AUTH_PASSWORD"

    const val WX_APP_ID = "YOUR_WX_APP_ID" //微信APPID

    const val MI_AppID = "YOUR_MI_APP_ID"
    const val MI_AppKey = "YOUR_MI_APP_KEY"


    /**
     * This is a process-wide mutable flag. isNewYearSkin only reads it, so whatever code last set
     * it decides what every later call returns.
     */
    var isNewYearSkinMode = false

    fun isNewYearSkin(): Boolean {
        return isNewYearSkinMode
    }

    /**
     * 是否是云盘首页、云盘根目录或文件夹页
     */
    fun isYunpanHomePage(url: String?): Boolean {
        // Matching uses exact string equality, so a trailing slash, an added query or a different
        // fragment returns false. Null falls through to else and also returns false.
        return when (url) {
            "http://yunpan.zsyp.group.example:8088/H5",
            "http://yunpan.zsyp.group.example:8088/H5#/",
            "http://yunpan.zsyp.group.example:8088/H5#/folder/ent" -> true
            else -> false
        }
    }

    /**
     * 是否是登录页
     */
    fun isLoginPage(url: String?): Boolean {
        // The text can match anywhere in the URL, so a query parameter that contains it also
        // counts. A null URL yields false through the elvis operator.
        return url?.contains("sso/login")
                ?: false
    }

}
