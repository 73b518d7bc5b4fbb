/*
 * Gson type token that lets a JSON array be parsed into a mutable list of CheckBean.
 */
package com.brireno.modulecommand.ui.task

import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.beans.CheckBean

class CheckBeanListType : TypeToken<MutableList<CheckBean>>()
