/*
 * A resource that RcObjectManager releases through free() when freeing its group.
 */
package com.zentezo.util;

public interface RcObject {
    void free();
}
