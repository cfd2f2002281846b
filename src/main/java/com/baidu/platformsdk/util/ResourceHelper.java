package com.baidu.platformsdk.util;

/**
 * The resource lookups of com.baidu.platformsdk.resource.ResourceHelper (ids by name).
 */
public class ResourceHelper extends com.baidu.platformsdk.resource.ResourceHelper {
}
