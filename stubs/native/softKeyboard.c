/*
 * Stand-in for the vendor library libsoftKeyboard.so (not available): the code table of the secure
 * keyboard. A seed (decimal text) gives a permutation of the 62 letters and digits; a typed letter
 * or digit is mapped through it, any other key is kept (so a mapped password stays safe in a
 * request). The stubs/ server (TradeLoginHandlers) builds the same table from the seed a request
 * carries as mbzz and maps the password back.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define COUNT 62
static const char ALPHABET[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

static void build_table(unsigned int seed, char *out) {
    int i;
    for (i = 0; i < COUNT; i++) out[i] = ALPHABET[i];
    for (i = COUNT - 1; i > 0; i--) {
        seed = seed * 1103515245u + 12345u;
        int j = (int) ((seed >> 16) % (unsigned int) (i + 1));
        char t = out[i]; out[i] = out[j]; out[j] = t;
    }
    out[COUNT] = 0;
}

JNIEXPORT jstring JNICALL Java_com_ralvilix_softkeyboard_input_CodeTableUtil_nativeGenCodeTableSeed(JNIEnv *env, jclass cls, jint seed) {
    char buf[16];
    snprintf(buf, sizeof buf, "%u", (unsigned int) seed);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_ralvilix_softkeyboard_input_CodeTableUtil_nativeGenCodeTable(JNIEnv *env, jclass cls, jstring seed) {
    char table[COUNT + 1];
    const char *s = (*env)->GetStringUTFChars(env, seed, NULL);
    unsigned int n = (unsigned int) strtoul(s, NULL, 10);
    (*env)->ReleaseStringUTFChars(env, seed, s);
    build_table(n, table);
    return (*env)->NewStringUTF(env, table);
}

JNIEXPORT jchar JNICALL Java_com_ralvilix_softkeyboard_input_CodeTableUtil_nativeParseCode(JNIEnv *env, jclass cls, jchar key, jstring table) {
    jchar result = key;
    const char *at = key < 128 ? strchr(ALPHABET, (int) key) : NULL;
    if (key != 0 && at != NULL && (*env)->GetStringLength(env, table) == COUNT) {
        (*env)->GetStringRegion(env, table, (jsize) (at - ALPHABET), 1, &result);
    }
    return result;
}
