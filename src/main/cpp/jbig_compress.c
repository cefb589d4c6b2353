/*
 * jbig_compress: the native methods of com.allavio.common.utils.JBIGCompressUtils. The JBIG
 * (ITU-T T.82) encoding is handed on to jbigkit's libjbig.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <jbig.h>

/* The growing output buffer that libjbig writes the stream into */
struct out_buf {
    unsigned char *data;
    size_t len, size;
    int failed;
};

static void data_out(unsigned char *start, size_t len, void *file) {
    struct out_buf *out = file;
    if (out->failed) return;
    if (out->len + len > out->size) {
        size_t size = out->size * 2 + len;
        unsigned char *data = realloc(out->data, size);
        if (data == NULL) {
            out->failed = 1;
            return;
        }
        out->data = data;
        out->size = size;
    }
    memcpy(out->data + out->len, start, len);
    out->len += len;
}

/* Encodes planes[0..count) of width x height, rows of (width + 7) / 8 bytes, into a JBIG stream */
static jbyteArray encode_planes(JNIEnv *env, unsigned char **planes, int count, jint width, jint height,
                                jint bufferSize) {
    struct jbg_enc_state state;
    struct out_buf out = {NULL, 0, bufferSize > 0 ? (size_t) bufferSize : 1, 0};
    jbyteArray result = NULL;
    out.data = malloc(out.size);
    out.failed = out.data == NULL;
    if (!out.failed) {
        jbg_enc_init(&state, (unsigned long) width, (unsigned long) height, count, planes, data_out, &out);
        jbg_enc_out(&state);
        jbg_enc_free(&state);
    }
    if (out.failed) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "jbig_compress");
    } else {
        result = (*env)->NewByteArray(env, (jsize) out.len);
        if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, (jsize) out.len, (jbyte *) out.data);
    }
    free(out.data);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_allavio_common_utils_JBIGCompressUtils_compress(JNIEnv *env, jobject thiz, jbyteArray data, jint width,
                                                          jint height, jint planes, jint bufferSize) {
    size_t planeSize = (size_t) (width + 7) / 8 * (size_t) height;
    unsigned char **p = malloc(sizeof(unsigned char *) * (planes > 0 ? planes : 1));
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jbyteArray result;
    for (int i = 0; i < planes; i++) p[i] = (unsigned char *) bytes + planeSize * i;
    result = encode_planes(env, p, planes, width, height, bufferSize);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    free(p);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_allavio_common_utils_JBIGCompressUtils_encode(JNIEnv *env, jobject thiz, jobjectArray datas, jint width,
                                                        jint height, jint bufferSize) {
    int planes = (*env)->GetArrayLength(env, datas);
    jbyteArray *arrays = malloc(sizeof(jbyteArray) * (planes > 0 ? planes : 1));
    unsigned char **p = malloc(sizeof(unsigned char *) * (planes > 0 ? planes : 1));
    jbyteArray result;
    for (int i = 0; i < planes; i++) {
        arrays[i] = (*env)->GetObjectArrayElement(env, datas, i);
        p[i] = (unsigned char *) (*env)->GetByteArrayElements(env, arrays[i], NULL);
    }
    result = encode_planes(env, p, planes, width, height, bufferSize);
    for (int i = 0; i < planes; i++) {
        (*env)->ReleaseByteArrayElements(env, arrays[i], (jbyte *) p[i], JNI_ABORT);
    }
    free(p);
    free(arrays);
    return result;
}
