// Stand-in for PageIndicatorView's animation value type (com.rd, not served): only named by UpdateListener.
package com.rd.animation.data;

public interface Value {
}
