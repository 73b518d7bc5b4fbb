/*
 * Gson type token for reading the shield list as a list of id strings.
 */
package com.brireno.moduleuser.ui.activity.addbook

import com.google.gson.reflect.TypeToken

class ShieldListType : TypeToken<List<String>>()
