package com.baidu.platformsdk.resource;

/**
 * The lookups of ResourceHelper (ids by name).
 */
public class ResourceUtils extends ResourceHelper {
}
