package com.allavio.common.utils

import com.allavio.common.config.BaseConstant

object BaseProtocolUtils {

    var pack_num = 0

    fun getPackNum(): Int {
        synchronized(this) {
            // The counter runs 1..255 and then wraps to 1, so it always fits the one-byte pack
            // field and never returns 0. The lock keeps concurrent callers from getting the same
            // number.
            pack_num += 1
            if (pack_num == 256) {
                pack_num = 1
            }
            return pack_num
        }
    }

    /**
     * 拼命令数据
     * @param cmd ByteArray
     * @param opt ByteArray
     * @param ck_m ByteArray
     * @param packBytes ByteArray
     * @param comp_m ByteArray
     * @param data ByteArray
     * @return ByteArray
     */
    fun getCmdByteArray(
        cmd: ByteArray = BaseConstant.CMD_GENERIC_CHARACTERS,
        opt: ByteArray = byteArrayOf(4),
        ck_m: ByteArray = byteArrayOf(2),
        packBytes: ByteArray = byteArrayOf(0),
        comp_m: ByteArray = byteArrayOf(0),
        data: ByteArray,
    ): ByteArray {
        val length = data.size
        val shortLength = ByteUtils.intToBytes2_l(length)
        val crc = CrcUtils.crc32(data)
        // The checksum covers the header fields and the CRC, but not data itself; data is covered
        // only by the CRC. Only the low 8 bits of the sum are kept.
        val signByte = ByteUtils.sumByte(BaseConstant.HED_FIX + cmd + opt + packBytes + shortLength + ck_m + comp_m + crc)
        val sign = byteArrayOf(signByte.toByte())
        // The field order must match the one summed above. Adding or moving a field in one place
        // without the other breaks the check byte.
        return BaseConstant.HED_FIX + cmd + opt + packBytes + shortLength + ck_m + comp_m + crc + sign + data
    }

    /**
     * 拼数据
     * @param type ByteArray
     * @param data ByteArray
     * @return ByteArray
     */
    fun getDataByteArray(type: ByteArray = byteArrayOf(0), data: ByteArray): ByteArray {
        val length = data.size
        val shortLength = ByteUtils.intToBytes2_l(length)
        val resv = byteArrayOf(0)
        // Sub-block layout: type, one reserved zero byte, the length from intToBytes2_l, then
        // data.
        return type + resv + shortLength + data
    }

    /**
     * 拼数据
     * @param level ByteArray
     * @param key ByteArray
     * @param value ByteArray
     * @return ByteArray
     */
    fun getSetKeyDataByteArray(
        level: ByteArray = byteArrayOf(1),
        key: ByteArray = byteArrayOf(0,0),
        value: ByteArray
    ): ByteArray {
        val length = value.size
        // The value length is one byte. toByte keeps only the low 8 bits, so a 300-byte value
        // would be announced as 44.
        val shortLength = byteArrayOf(length.toByte())
        return level + key + shortLength + value
    }

    fun getGetKeyDataByteArray(
        level: ByteArray = byteArrayOf(1),
        key: ByteArray = byteArrayOf(0,0),
        valSize: ByteArray = byteArrayOf(0),
    ): ByteArray {
        return level + key + valSize
    }

    /**
     * 拼do令
     * @param cmd String
     * @param pack Int
     * @param type Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getDoCmdByteArray(cmd: String,  pack: Int, type: Int = 0, data: ByteArray = byteArrayOf()): ByteArray {
        val opt = byteArrayOf(4)
        // Only the low 8 bits of pack are sent. Values from getPackNum always fit.
        val packByte = byteArrayOf(pack.toByte())
        val str = getDoCmdStr(cmd).toByteArray()
        var temp = data
        // With empty data, no type/length sub-block is added, and only the text line is sent.
        if (data.isNotEmpty()) {
            val typeByte = byteArrayOf(type.toByte())
            temp = getDataByteArray(typeByte, data)
        }
        return getCmdByteArray(
            opt = opt,
            packBytes = packByte,
            data = str + temp
        )
    }

    /**
     * 拼do令
     * @param cmd String
     * @return String
     */
    fun getDoCmdStr(cmd: String): String {
        return "do $cmd\r\n"
    }

    /**
     * 拼getval令
     * @param key String
     * @param pack Int
     * @param type Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getGetValKeyByteArray(key: String, pack: Int, type: Int = 0, data: ByteArray = byteArrayOf()): ByteArray {
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(pack.toByte())
        val str = getGetValKeyStr(key).toByteArray()
        var temp = data
        if (data.isNotEmpty()) {
            val typeByte = byteArrayOf(type.toByte())
            temp = getDataByteArray(typeByte, data)
        }
        return getCmdByteArray(
            opt = opt,
            packBytes = packByte,
            data = str + temp
        )
    }

    /**
     * 拼getval令
     * @param key String
     * @return String
     */
    fun getGetValKeyStr(key: String): String {
        return "getval $key\r\n"
    }

    /**
     * 拼setval令
     * @param key String
     * @param type Int
     * @param pack Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getSetValKeyByteArray(key: String, type: Int = 0, pack: Int, data: ByteArray): ByteArray {
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(pack.toByte())
        val str = getSetValKeyStr(key).toByteArray()
        val typeByte = byteArrayOf(type.toByte())
        // Unlike do and getval, the sub-block is always added, even for empty data, where it
        // carries a zero length.
        val tempData = getDataByteArray(typeByte, data)
        return getCmdByteArray(
            opt = opt,
            packBytes = packByte,
            data = str + tempData
        )
    }

    /**
     * 拼setval令
     * @param key String
     * @return String
     */
    fun getSetValKeyStr(key: String): String {
        return "setval $key\r\n"
    }

    /**
     * 拼云打任务数据
     * @param type String
     * @param taskId String
     * @param pixelBit Int
     * @param xOffset Int
     * @param yOffset Int
     * @param width Int
     * @param height Int
     * @param repeat Int
     * @return ByteArray
     */
    fun getTaskData(
        type: String,
        taskId: String,
        pixelBit: Int,
        xOffset: Int,
        yOffset: Int,
        width: Int,
        height: Int,
        repeat: Int
    ): ByteArray {
        return "type:$type;task_id:$taskId;pixel_bits:$pixelBit;x_offset:$xOffset;y_offset:$yOffset;width:$width;height:$height;repeat:$repeat".toByteArray()
    }

    /**
     * 拼云打任务数据
     * @param type String
     * @param taskId 任务id
     * @param name 内容名称
     * @param data 内容
     * @param no 编号(云标签打印多张)
     * @param iccIdentity icc标识
     * @return ByteArray
     */
    fun getFileData(
        type: String,
        taskId: Int,
        name: String,
        data: ByteArray,
        no: String = "",
        iccIdentity: String = ""
    ): ByteArray {
        return "type:$type;name:${name};length:${data.size};crc:${
                CrcUtils.crc32(data, data.size).toUInt()
            };md5:${
                MD5Util.bytesToMD5(data)
            }${
                if (taskId == -1) "" else ";task_id:$taskId"
            }${
                if (no.isEmpty()) "" else ";no:$no"
            }${
                if (iccIdentity.isEmpty()) "" else ";icc_identity:$iccIdentity"
            }".toByteArray()
    }

    /**
     * 拼云打任务数据
     * @param type String
     * @param length Int
     * @param taskId Int
     * @return ByteArray
     */
    fun getFileData(type: String, length: Int, taskId: Int): ByteArray {
        return "type:$type;length:$length${
                if (taskId == -1) "" else ";task_id:$taskId"
            }".toByteArray()
    }

    /**
     * 拼setKey令
     * @param key ByteArray
     * @param pack Int
     * @param type Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getSetKeyByteArray(key: ByteArray, pack: Int, type: Int, data: ByteArray): ByteArray {
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(pack.toByte())
        val str = getSetKeyStr().toByteArray()
        val typeByte = byteArrayOf(type.toByte())
        // The key record (level, key, one-byte length, value) is wrapped a second time in the
        // typed sub-block.
        val tempData = getDataByteArray(typeByte, getSetKeyDataByteArray(key = key, value = data))
        return getCmdByteArray(
            opt = opt,
            packBytes = packByte,
            data = str + tempData
        )
    }

    /**
     * 拼setKey令
     * @return String
     */
    fun getSetKeyStr(): String {
        return "setkey\r\n"
    }

    /**
     * 拼getKey令
     * @param key ByteArray
     * @param type Int
     * @param pack Int
     * @param valSize Int
     * @return ByteArray
     */
    fun getGetKeyByteArray(key: ByteArray, type: Int = 0, pack: Int, valSize: Int): ByteArray {
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(pack.toByte())
        val str = getGetKeyStr().toByteArray()
        val typeByte = byteArrayOf(type.toByte())
        val valSizeByte = byteArrayOf(valSize.toByte())
        // valSize is cut to one byte, the same as the key value length in setkey.
        val tempData =
            getDataByteArray(typeByte, getGetKeyDataByteArray(key = key, valSize = valSizeByte))
        return getCmdByteArray(
            opt = opt,
            packBytes = packByte,
            data = str + tempData
        )
    }

    /**
     * 拼getKey令
     * @return String
     */
    fun getGetKeyStr(): String {
        return "getkey\r\n"
    }

    /**
     * 拼云打任务数据
     * @param taskId Int
     * @param height Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getPrintByteArray(taskId: Int, height: Int, data: ByteArray): ByteArray {
        val cmd = BaseConstant.CMD_PRINT
        val opt = byteArrayOf(4)
        // packBytes keeps its default of 0 here, so print frames carry no sequence number.
        return getCmdByteArray(cmd = cmd, opt = opt, data = getPrintData(taskId, height, data))
    }

    /**
     * 拼云打任务数据
     * @param taskId Int
     * @param height Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getPrintData(taskId: Int, height: Int, data: ByteArray): ByteArray {
        val shortValue = ByteUtils.intToBytes2_l(taskId)
        val shortHeight = ByteUtils.intToBytes2_l(height)
        // taskId and height each go through intToBytes2_l before the raw print data.
        return shortValue + shortHeight + data
    }

    /**
     * 拼全部文件数据
     * @param address Int
     * @param id Int
     * @param data ByteArray
     * @param comp Int
     * @return ByteArray
     */
    fun getFileByteArray(address: Int, id: Int, data: ByteArray, comp: Int = 0): ByteArray {
        val cmd = BaseConstant.CMD_FILE
        val opt = byteArrayOf(4)
        // id fills the pack field here, in place of a getPackNum value.
        val packByte = byteArrayOf(id.toByte())
        val compByte = byteArrayOf(comp.toByte())
        return getCmdByteArray(
            cmd = cmd,
            opt = opt,
            packBytes = packByte,
            comp_m = compByte,
            data = if (comp == 1) {
                ByteUtils.getCompressData(getFileData(address, data))
            } else {
                getFileData(address, data)
            }
        )
    }

    /**
     * 拼全部文件数据
     * @param address Int
     * @param data ByteArray
     * @return ByteArray
     */
    fun getFileData(address: Int, data: ByteArray): ByteArray {
        // The address and the uncompressed data size are four bytes each, ahead of the data. With
        // 10 bytes of data, the block is 18 bytes before any compression.
        return ByteUtils.intToBytes4_l(address) + ByteUtils.intToBytes4_l(data.size) + data
    }

    /**
     * 拼握手指令
     * @param id Int
     * @param deviceStatus 设备状态上报  true,上报,false,不上报
     * @param printPhase 作业进度上报 true,上报,false,不上报
     * @param otaProgress 升级进度上报 true,上报,false,不上报
     * @param timeOut 超时时间
     * @return ByteArray
     */
    fun getShakeHandsByteArray(id: Int, deviceStatus: Boolean, printPhase: Boolean, otaProgress: Boolean, timeOut: Int): ByteArray {
        val cmd = BaseConstant.CMD_SHAKE_HANDS
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(id.toByte())

        return getCmdByteArray(
            cmd = cmd,
            opt = opt,
            packBytes = packByte,
            data = getShakeHandsData(deviceStatus,printPhase,otaProgress,timeOut)
        )
    }

    /**
     * 拼接握手指令data
     * @param deviceStatus 设备状态上报  true,上报,false,不上报
     * @param printPhase 作业进度上报 true,上报,false,不上报
     * @param otaProgress 升级进度上报 true,上报,false,不上报
     * @param timeOut 超时时间
     */
    private fun getShakeHandsData(deviceStatus: Boolean,printPhase: Boolean,otaProgress: Boolean,timeOut: Int):ByteArray{
        // Each report flag becomes ON or OFF. timeOut is written as decimal text.
        return "device_status:${
                if (deviceStatus) "ON" else "OFF"
            };print_phase:${
                if (printPhase) "ON" else "OFF"
            };ota_progress:${
                if (otaProgress) "ON" else "OFF"
            };heartbeat_timeout:$timeOut".toByteArray()
    }

    /**
     * 拼心跳指令
     * @param id Int
     * @param handsID String 握手id
     * @return ByteArray
     */
    fun getHeartbeatByteArray(id: Int, handsID: String): ByteArray {
        val cmd = BaseConstant.CMD_HEARTBEAT
        val opt = byteArrayOf(4)
        val packByte = byteArrayOf(id.toByte())
        val data =  "id:$handsID".toByteArray()
        return getCmdByteArray(
            cmd = cmd,
            opt = opt,
            packBytes = packByte,
            data = data
        )
    }

    /**
     * 拼云数据头部
     * @param fileOffsetData ArrayList<ByteArray>
     * @return ByteArray
     */
    fun getCloudImageHeadByteArray(fileOffsetData: ArrayList<ByteArray>): ByteArray {

        // The head is the fixed identifier, the merged size from intToBytes2_l, and the CRC of the
        // merged bytes, followed by the merged bytes.
        val arr = ByteUtils.bytesMergerAll(fileOffsetData)

        val identifying = BaseConstant.HPRT.toByteArray()

        return identifying + ByteUtils.intToBytes2_l(arr.size) + CrcUtils.crc32(arr) + arr
    }
}
