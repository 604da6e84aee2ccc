// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): told of the content view's opening and closing.
package com.tapjoy;

public interface TJViewListener {

    void onViewWillOpen(int viewType);

    void onViewDidOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidClose(int viewType);
}
