/*
 * Holds one signing record: customer, building, adviser, amount and date, none of them nullable.
 */
package com.brireno.moduleprojecttracker.net.data

data class SignNotesBean(
    var customer: String, //客户姓名
    var building: String, //楼栋名称
    var adviser: String, //置业顾问
    var signmoney: Double, //签约金额
    var signdate: String
)
