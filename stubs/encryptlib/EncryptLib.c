/*
 * Stand-in for the native library EncryptLib, which is not available here.
 * It gives com.brinevik.encryptlib.EncryptManager its two keys from the
 * environment variables ENCRYPTLIB_LOCAL_KEY and ENCRYPTLIB_USER_KEY
 * (an empty string when a variable is not set).
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_key(JNIEnv *env, const char *name)
{
	const char *value = getenv(name);
	return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_brinevik_encryptlib_EncryptManager_getLocalKey(JNIEnv *env, jclass cls)
{
	return env_key(env, "ENCRYPTLIB_LOCAL_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_brinevik_encryptlib_EncryptManager_getUserKey(JNIEnv *env, jclass cls)
{
	return env_key(env, "ENCRYPTLIB_USER_KEY");
}
