/*
 * Wraps one optional SourceData record, so callers must handle a null _source.
 */
package com.brireno.modulebusiness.archives.net.data.search

data class RawData(val _source: SourceData?)
