// Stand-in for the web engine's value callback, over Android's own.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
