/*
 * Stand-in for libtestJNI, the vendor's native code decoder that com.ixletra.lib.DecodeManager
 * loads with System.loadLibrary("testJNI") (the library is not served).
 *
 * DecodeManager.stringFromJNI(decodeMode, checkDIPinDecode, adjust, width, height, rotatekind,
 * image) is handed the square luminance (Y) crop that ScanDecoder cuts from a camera frame
 * (720x720). The stand-in reads a 2D code (QR, Data Matrix, Aztec, PDF417) from that image with
 * the ZXing classes on the Java class path, called back through JNI, and returns the code's text,
 * or null when the image holds no readable code. The other arguments (mode and the crop
 * parameters) are tuning values for the vendor's dot-code reader and do not change what ZXing
 * reads.
 */
#include <jni.h>
#include <math.h>
#include <stddef.h>

/* True (and the pending exception cleared) when the last JNI call threw. */
static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* Adds the static BarcodeFormat constant `name` to the java.util.List `list`. */
static int add_format(JNIEnv *env, jclass formatCls, jobject list, jmethodID add, const char *name) {
    jfieldID fid = (*env)->GetStaticFieldID(env, formatCls, name, "Lcom/google/zxing/BarcodeFormat;");
    if (fid == NULL || failed(env)) return 0;
    jobject format = (*env)->GetStaticObjectField(env, formatCls, fid);
    (*env)->CallBooleanMethod(env, list, add, format);
    (*env)->DeleteLocalRef(env, format);
    return !failed(env);
}

/* Returns the value of the static DecodeHintType constant `name`. */
static jobject hint_type(JNIEnv *env, jclass hintCls, const char *name) {
    jfieldID fid = (*env)->GetStaticFieldID(env, hintCls, name, "Lcom/google/zxing/DecodeHintType;");
    if (fid == NULL || failed(env)) return NULL;
    return (*env)->GetStaticObjectField(env, hintCls, fid);
}

JNIEXPORT jstring JNICALL
Java_com_ixletra_lib_DecodeManager_stringFromJNI(JNIEnv *env, jobject thiz, jint decodeMode,
                                                 jint checkDIPinDecode, jint adjust, jint width,
                                                 jint height, jint rotatekind, jbyteArray image) {
    (void) thiz; (void) decodeMode; (void) checkDIPinDecode; (void) adjust;
    (void) width; (void) height; (void) rotatekind;

    if (image == NULL) return NULL;
    if ((*env)->EnsureLocalCapacity(env, 32) != 0) return NULL;
    jsize length = (*env)->GetArrayLength(env, image);
    jint side = (jint) sqrt((double) length);
    while ((jlong) side * side > length) side--;
    while ((jlong) (side + 1) * (side + 1) <= length) side++;
    if (side <= 0 || (jlong) side * side != length) return NULL;

    /* PlanarYUVLuminanceSource(image, side, side, 0, 0, side, side, false) */
    jclass sourceCls = (*env)->FindClass(env, "com/google/zxing/PlanarYUVLuminanceSource");
    if (sourceCls == NULL || failed(env)) return NULL;
    jmethodID sourceInit = (*env)->GetMethodID(env, sourceCls, "<init>", "([BIIIIIIZ)V");
    if (sourceInit == NULL || failed(env)) return NULL;
    jobject source = (*env)->NewObject(env, sourceCls, sourceInit, image, side, side, 0, 0, side, side, JNI_FALSE);
    if (source == NULL || failed(env)) return NULL;

    /* new BinaryBitmap(new HybridBinarizer(source)) */
    jclass binarizerCls = (*env)->FindClass(env, "com/google/zxing/common/HybridBinarizer");
    if (binarizerCls == NULL || failed(env)) return NULL;
    jmethodID binarizerInit = (*env)->GetMethodID(env, binarizerCls, "<init>", "(Lcom/google/zxing/LuminanceSource;)V");
    if (binarizerInit == NULL || failed(env)) return NULL;
    jobject binarizer = (*env)->NewObject(env, binarizerCls, binarizerInit, source);
    if (binarizer == NULL || failed(env)) return NULL;

    jclass bitmapCls = (*env)->FindClass(env, "com/google/zxing/BinaryBitmap");
    if (bitmapCls == NULL || failed(env)) return NULL;
    jmethodID bitmapInit = (*env)->GetMethodID(env, bitmapCls, "<init>", "(Lcom/google/zxing/Binarizer;)V");
    if (bitmapInit == NULL || failed(env)) return NULL;
    jobject bitmap = (*env)->NewObject(env, bitmapCls, bitmapInit, binarizer);
    if (bitmap == NULL || failed(env)) return NULL;

    /* hints: POSSIBLE_FORMATS = the 2D formats, TRY_HARDER = true */
    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    if (listCls == NULL || failed(env)) return NULL;
    jmethodID listInit = (*env)->GetMethodID(env, listCls, "<init>", "()V");
    jmethodID listAdd = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    if (listInit == NULL || listAdd == NULL || failed(env)) return NULL;
    jobject formats = (*env)->NewObject(env, listCls, listInit);
    if (formats == NULL || failed(env)) return NULL;

    jclass formatCls = (*env)->FindClass(env, "com/google/zxing/BarcodeFormat");
    if (formatCls == NULL || failed(env)) return NULL;
    if (!add_format(env, formatCls, formats, listAdd, "QR_CODE")
        || !add_format(env, formatCls, formats, listAdd, "DATA_MATRIX")
        || !add_format(env, formatCls, formats, listAdd, "AZTEC")
        || !add_format(env, formatCls, formats, listAdd, "PDF_417")) {
        return NULL;
    }

    jclass mapCls = (*env)->FindClass(env, "java/util/HashMap");
    if (mapCls == NULL || failed(env)) return NULL;
    jmethodID mapInit = (*env)->GetMethodID(env, mapCls, "<init>", "()V");
    jmethodID mapPut = (*env)->GetMethodID(env, mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    if (mapInit == NULL || mapPut == NULL || failed(env)) return NULL;
    jobject hints = (*env)->NewObject(env, mapCls, mapInit);
    if (hints == NULL || failed(env)) return NULL;

    jclass hintCls = (*env)->FindClass(env, "com/google/zxing/DecodeHintType");
    if (hintCls == NULL || failed(env)) return NULL;
    jobject possibleFormats = hint_type(env, hintCls, "POSSIBLE_FORMATS");
    jobject tryHarder = hint_type(env, hintCls, "TRY_HARDER");
    if (possibleFormats == NULL || tryHarder == NULL) return NULL;

    jclass booleanCls = (*env)->FindClass(env, "java/lang/Boolean");
    if (booleanCls == NULL || failed(env)) return NULL;
    jfieldID trueField = (*env)->GetStaticFieldID(env, booleanCls, "TRUE", "Ljava/lang/Boolean;");
    if (trueField == NULL || failed(env)) return NULL;
    jobject booleanTrue = (*env)->GetStaticObjectField(env, booleanCls, trueField);

    (*env)->CallObjectMethod(env, hints, mapPut, possibleFormats, formats);
    if (failed(env)) return NULL;
    (*env)->CallObjectMethod(env, hints, mapPut, tryHarder, booleanTrue);
    if (failed(env)) return NULL;

    /* new MultiFormatReader().decode(bitmap, hints).getText() */
    jclass readerCls = (*env)->FindClass(env, "com/google/zxing/MultiFormatReader");
    if (readerCls == NULL || failed(env)) return NULL;
    jmethodID readerInit = (*env)->GetMethodID(env, readerCls, "<init>", "()V");
    jmethodID decode = (*env)->GetMethodID(env, readerCls, "decode",
                                           "(Lcom/google/zxing/BinaryBitmap;Ljava/util/Map;)Lcom/google/zxing/Result;");
    if (readerInit == NULL || decode == NULL || failed(env)) return NULL;
    jobject reader = (*env)->NewObject(env, readerCls, readerInit);
    if (reader == NULL || failed(env)) return NULL;

    /* NotFoundException, ChecksumException, FormatException: no code in this image */
    jobject result = (*env)->CallObjectMethod(env, reader, decode, bitmap, hints);
    if (failed(env) || result == NULL) return NULL;

    jclass resultCls = (*env)->GetObjectClass(env, result);
    jmethodID getText = (*env)->GetMethodID(env, resultCls, "getText", "()Ljava/lang/String;");
    if (getText == NULL || failed(env)) return NULL;
    jstring text = (jstring) (*env)->CallObjectMethod(env, result, getText);
    if (failed(env)) return NULL;
    return text;
}
