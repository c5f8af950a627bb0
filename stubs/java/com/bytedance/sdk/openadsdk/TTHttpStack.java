// Stand-in for the Bytedance ad SDK (ad service): the type of a network stack an app may hand to the SDK.
package com.bytedance.sdk.openadsdk;

public interface TTHttpStack
{
}
