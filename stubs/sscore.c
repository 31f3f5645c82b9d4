/*
 * Stand-in for the native library libsscore. The real one decodes the app's hidden data tables
 * (ss_bols.txt, ss_teka.txt) from the extracted archive; this one decodes nothing, so the tables
 * are input that is put into the files folder beforehand.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_britevik_layataranglite_MainActivity_decodeFiles(JNIEnv *env,
		jobject activity, jstring path)
{
}
