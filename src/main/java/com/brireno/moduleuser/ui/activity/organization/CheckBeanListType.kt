/*
 * Gson type token that keeps the List<CheckBean> element type for deserializing the JSON "beans"
 * extra.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.beans.CheckBean

class CheckBeanListType : TypeToken<List<CheckBean>>()
