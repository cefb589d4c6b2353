/*
 * Stream callback: onSuccess delivers each data chunk with an attrFrame flag and a map, plus
 * separate quit and onFail signals.
 */
package com.allavio.common.listener

interface LiveListener {
    fun onSuccess(data:ByteArray, attrFrame:Boolean, map : Map<String, String>)
    fun quit()
    fun onFail(code: Int)

}
