/*
 * Contact action request codes 33 to 35, read through code.
 */
package app.user.enums

enum class ContactRequestCode(val code: Int) {
    GOPHONE(33),      //打电话
    GOMSG(34),        //发短信
    GOPEOPLEDETIAL(35)
}
