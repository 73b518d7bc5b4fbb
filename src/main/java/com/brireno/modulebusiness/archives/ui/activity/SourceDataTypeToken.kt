/*
 * Gives Gson the SourceData target type for parsing detail items.
 */
package com.brireno.modulebusiness.archives.ui.activity

import com.google.gson.reflect.TypeToken
import com.brireno.modulebusiness.archives.net.data.search.SourceData

class SourceDataTypeToken : TypeToken<SourceData>()
