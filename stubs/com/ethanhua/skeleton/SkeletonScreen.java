// Stand-in for the list placeholder library (no registry serves it).
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
