package com.allavio.common.utils

object JBIGCompressUtils {


    /**
     * The library loads on first use of this object. If it is missing, that first access throws
     * and the object stays unusable.
     */
    init {
        System.loadLibrary("jbig_compress")
    }

    /**
     * jbig压缩
     * @param datas 数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param bufferSize 缓冲区大小
     */
    external fun encode(datas: Array<ByteArray> ,width: Int , height: Int, bufferSize:Int): ByteArray

    /**
     * JNI 压缩
     * @param data 数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param planes 平面数
     * @param bufferSize 缓冲区大小
     */
    external fun compress(data: ByteArray, width: Int, height: Int, planes: Int, bufferSize: Int): ByteArray


}
