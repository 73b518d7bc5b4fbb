/*
 * A plain class without data-class equality; id is fixed, while type and enable are mutable.
 */
package com.brireno.moduleuser.data.bean.signin

class AutoSettingData(val id: String, var type: String, var enable: Boolean)
