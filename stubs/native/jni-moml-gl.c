/*
 * Stand-in for the native GL library jni-moml-gl (libjni-moml-gl.so), which draws MOMLUIGLControl.
 * It has no drawing engine: it keeps each control's state (size, frames rendered, textures, last
 * touch), and answers the JNI methods MOMLUIGLControlNative declares by calling back into it.
 * Script calls it handles (others are not handled):
 *   run(script)          runs the script in the control (functionExecute)
 *   getAttr(name)        gives the control's attribute
 *   setAttr(name, value) sets the attribute and asks for a redraw
 *   event(name)          raises the event on the control (onEvent)
 *   texture(path, size)  asks for the image as a texture, opaque over black
 *   state()              gives "<width>x<height> frames <n> textures <n>"
 * Built by the Maven build with gcc against the JDK's JNI headers.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CONTROLS 64

struct control {
    int used;
    int width, height;
    long frames;
    int textures;
    int touch_action, touch_index;
};

static struct control controls[MAX_CONTROLS + 1];

/* The control of a handle from nativeCreate; NULL for any other. */
static struct control *get(jint handle)
{
    if (handle < 1 || handle > MAX_CONTROLS || !controls[handle].used)
        return NULL;
    return &controls[handle];
}

static void call_void(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
    va_list args;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    if (method == NULL)
        return;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, self, method, args);
    va_end(args);
}

JNIEXPORT jint JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeCreate(
    JNIEnv *env, jobject self, jobject element)
{
    for (int i = 1; i <= MAX_CONTROLS; i++) {
        if (!controls[i].used) {
            memset(&controls[i], 0, sizeof controls[i]);
            controls[i].used = 1;
            return i;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeInit(
    JNIEnv *env, jobject self, jint handle, jobject element, jint width, jint height)
{
    struct control *c = get(handle);
    if (c == NULL)
        return;
    c->width = width;
    c->height = height;
    call_void(env, self, "controlInitFinished", "()V");
    call_void(env, self, "requestRender", "()V");
}

JNIEXPORT void JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeRender(
    JNIEnv *env, jobject self, jint handle)
{
    struct control *c = get(handle);
    if (c != NULL)
        c->frames++;
}

JNIEXPORT void JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeOnDestroy(
    JNIEnv *env, jobject self, jint handle)
{
    struct control *c = get(handle);
    if (c != NULL)
        c->used = 0;
}

/* data: type, loaded (1), texture id, width, height. */
JNIEXPORT void JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeSetTexture(
    JNIEnv *env, jobject self, jint handle, jintArray data)
{
    struct control *c = get(handle);
    jint values[5];
    if (c == NULL || data == NULL || (*env)->GetArrayLength(env, data) < 5)
        return;
    (*env)->GetIntArrayRegion(env, data, 0, 5, values);
    if (values[1] == 1) {
        c->textures++;
        call_void(env, self, "requestRender", "()V");
    }
}

/* A touch is kept and raised as the event it names. */
JNIEXPORT void JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeOnTouchEvent(
    JNIEnv *env, jobject self, jint handle, jstring event, jint action, jint index)
{
    struct control *c = get(handle);
    if (c == NULL)
        return;
    c->touch_action = action;
    c->touch_index = index;
    call_void(env, self, "onEvent", "(Ljava/lang/String;)V", event);
}

/* out[0] carries the call's value back; params are strings. */
JNIEXPORT jboolean JNICALL Java_org_fenmevex_moml_framework_gl_MOMLUIGLControlNative_nativeCallObjectFunction(
    JNIEnv *env, jobject self, jint handle, jstring name, jobjectArray out, jobjectArray params)
{
    struct control *c = get(handle);
    const char *fn;
    int count = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
    jobject p0 = count > 0 ? (*env)->GetObjectArrayElement(env, params, 0) : NULL;
    jobject p1 = count > 1 ? (*env)->GetObjectArrayElement(env, params, 1) : NULL;
    jboolean handled = JNI_TRUE;

    if (c == NULL || name == NULL)
        return JNI_FALSE;
    fn = (*env)->GetStringUTFChars(env, name, NULL);
    if (strcmp(fn, "run") == 0 && count == 1) {
        call_void(env, self, "functionExecute", "(Ljava/lang/String;)V", p0);
    } else if (strcmp(fn, "getAttr") == 0 && count == 1) {
        jmethodID get_attr = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "getAttrValue",
                                                 "(Ljava/lang/String;)Ljava/lang/String;");
        (*env)->SetObjectArrayElement(env, out, 0, (*env)->CallObjectMethod(env, self, get_attr, p0));
    } else if (strcmp(fn, "setAttr") == 0 && count == 2) {
        call_void(env, self, "setAttrValue", "(Ljava/lang/String;Ljava/lang/String;)V", p0, p1);
        call_void(env, self, "requestRender", "()V");
    } else if (strcmp(fn, "event") == 0 && count == 1) {
        call_void(env, self, "onEvent", "(Ljava/lang/String;)V", p0);
    } else if (strcmp(fn, "texture") == 0 && count == 2) {
        const char *size = (*env)->GetStringUTFChars(env, p1, NULL);
        call_void(env, self, "requestTexture", "(ILjava/lang/String;II)V", (jint) atoi(size), p0, (jint) 255,
                  (jint) 0xFF000000);
        (*env)->ReleaseStringUTFChars(env, p1, size);
    } else if (strcmp(fn, "state") == 0 && count == 0) {
        char text[96];
        snprintf(text, sizeof text, "%dx%d frames %ld textures %d", c->width, c->height, c->frames, c->textures);
        (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, text));
    } else {
        handled = JNI_FALSE;
    }
    (*env)->ReleaseStringUTFChars(env, name, fn);
    return handled;
}
