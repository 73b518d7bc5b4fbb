/*
 * Gson type token for List<CheckBean>, the same type as CheckBeanListType, used to reload "beans"
 * in multi-select mode.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.beans.CheckBean

class CheckBeanListType2 : TypeToken<List<CheckBean>>()
