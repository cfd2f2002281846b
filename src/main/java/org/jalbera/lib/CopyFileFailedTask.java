/*
 * When run, tells native code that copying source to target failed and passes both paths.
 */
package org.jalbera.lib;

class CopyFileFailedTask implements Runnable {
    private final String source;
    private final String target;

    CopyFileFailedTask(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public void run() {
        JalbeRaJNIHelper.nativeCopyFileFailed(source, target);
    }
}
