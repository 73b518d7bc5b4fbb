/*
 * Gson type token for reading a JSON list of CheckBean objects.
 */
package com.brireno.moduleuser.ui.activity.addbook

import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.bean.CheckBean

class ActivityResultBeansType : TypeToken<List<CheckBean>>()
