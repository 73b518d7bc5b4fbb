/*
 * Holds one reusable Path that is rebuilt for a given size from an optional provider; the same
 * Path instance is kept and reset each time.
 */
package com.ruffian.library.widget.clip;

import android.graphics.Path;

public class ClipPathHolder {
    protected final Path path = new Path();
    private PathProvider pathProvider = null;

    public ClipPathHolder() {
    }

    public Path getPath() {
        return path;
    }

    public void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    /**
     * The path stays empty when there is no provider or when the provider returns null.
     */
    public void refreshPath(int targetWidth, int targetHeight) {
        this.path.reset();
        Path tmp = null;
        if (this.pathProvider != null) {
            tmp = this.pathProvider.createPath(targetWidth, targetHeight);
        }
        if (null != tmp) {
            this.path.set(tmp);
        }
    }

    public interface PathProvider {
        Path createPath(int width, int height);
    }
}
