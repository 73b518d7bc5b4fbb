/*
 * Gson type token for the JSON list of shielded id strings.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.google.gson.reflect.TypeToken

class ShieldListType : TypeToken<List<String>>()
