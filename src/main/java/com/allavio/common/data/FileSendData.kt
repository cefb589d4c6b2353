package com.allavio.common.data

//数据传输的附加参数
data class FileSendData(
    var key: Int,
    var time: Long,
    var fileSReturn: Boolean,
    var data: ByteArray,
    var retries: Int
)
