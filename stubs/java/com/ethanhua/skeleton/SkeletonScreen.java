/* Stand-in for the Skeleton library (com.ethanhua.skeleton; not served by any registry): a
 * placeholder shown while content loads. */
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void hide();
}
