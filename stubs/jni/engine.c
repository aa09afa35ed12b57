/*
 * Stand-in for the DorvaZo engine's native side (renderer and script engine), which is not
 * rebuilt here. The build compiles this file into libDorvaZoPlatform.so and libiavaFlashJni.so.
 * Each JNI function prints one line naming itself and its arguments, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(const char *line) {
	printf("%s\n", line);
	fflush(stdout);
}

static void sayStr(JNIEnv *env, const char *fmt, jint a, jint b, jstring s) {
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	printf(fmt, a, b, c ? c : "null");
	printf("\n");
	fflush(stdout);
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_init(JNIEnv *env, jclass c, jint w, jint h) {
	printf("DorvaZoGlobal.init(%d, %d)\n", w, h);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_step(JNIEnv *env, jclass c) {
	say("DorvaZoGlobal.step()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_onPause(JNIEnv *env, jclass c) {
	say("DorvaZoGlobal.onPause()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_onResume(JNIEnv *env, jclass c) {
	say("DorvaZoGlobal.onResume()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_resume(JNIEnv *env, jclass c) {
	say("DorvaZoGlobal.resume()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_touchEvent(JNIEnv *env, jclass c,
		jint action, jint pid, jint x, jint y) {
	printf("DorvaZoGlobal.touchEvent(%d, %d, %d, %d)\n", action, pid, x, y);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_keyEvent(JNIEnv *env, jclass c, jint key, jint action) {
	printf("DorvaZoGlobal.keyEvent(%d, %d)\n", key, action);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_nativeMessage(JNIEnv *env, jclass c,
		jint object, jint event, jstring message) {
	sayStr(env, "DorvaZoGlobal.nativeMessage(%d, %d, %s)", object, event, message);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoGlobal_socketMessage(JNIEnv *env, jclass c,
		jint id, jint event, jbyteArray buffer, jint len) {
	printf("DorvaZoGlobal.socketMessage(%d, %d, ", id, event);
	if (buffer && len > 0) {
		jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
		for (jint i = 0; i < len; i++) printf("%02x", (unsigned char) b[i]);
		(*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
	} else {
		printf("null");
	}
	printf(", %d)\n", len);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoAssets_AssetsInitJni(JNIEnv *env, jobject o,
		jobject assetManager, jstring projectPath) {
	const char *c = projectPath ? (*env)->GetStringUTFChars(env, projectPath, NULL) : NULL;
	printf("DorvaZoAssets.AssetsInitJni(%s, %s)\n", assetManager ? "AssetManager" : "null", c ? c : "null");
	fflush(stdout);
	if (c) (*env)->ReleaseStringUTFChars(env, projectPath, c);
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoDownload_DownloadInitJni(JNIEnv *env, jobject o) {
	say("DorvaZoDownload.DownloadInitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoDownload_DownloadUninitJni(JNIEnv *env, jobject o) {
	say("DorvaZoDownload.DownloadUninitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoTools_ToolInitJni(JNIEnv *env, jobject o) {
	say("DorvaZoTools.ToolInitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoTools_ToolUninitJni(JNIEnv *env, jobject o) {
	say("DorvaZoTools.ToolUninitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoUnzip_UnzipInitJni(JNIEnv *env, jobject o) {
	say("DorvaZoUnzip.UnzipInitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoUnzip_UnzipUninitJni(JNIEnv *env, jobject o) {
	say("DorvaZoUnzip.UnzipUninitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoFont_FontInitJni(JNIEnv *env, jobject o) {
	say("DorvaZoFont.FontInitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_DorvaZoFont_FontUninitJni(JNIEnv *env, jobject o) {
	say("DorvaZoFont.FontUninitJni()");
}

JNIEXPORT void JNICALL Java_com_DorvaZo_sdk_platform_DorvaZoSDKCenter_NdComInitJni(JNIEnv *env, jobject o) {
	say("DorvaZoSDKCenter.NdComInitJni()");
}
