// A stand-in for the SDK's LZO compressor class, on lzo-core: it hands the LZO1X-1 compression on
// to org.anarres.lzo's LzoCompressor1x_1.
package LZO_Compress

import org.anarres.lzo.LzoCompressor1x_1
import org.anarres.lzo.lzo_uintp

class LZOCompress {

    /**
     * Compresses the first srcLen bytes of src into out and puts the compressed length in
     * outLen[0]. wrkmem is the C API's work memory; lzo-core keeps its own.
     */
    fun lzoCompressData(src: ByteArray, srcLen: Int, out: ByteArray, outLen: IntArray, wrkmem: ByteArray) {
        val len = lzo_uintp(out.size)
        LzoCompressor1x_1().compress(src, 0, srcLen, out, 0, len)
        outLen[0] = len.value
    }
}
