/*
 * Callback for handing one video item to showAds; Main2Activity implements it and passes itself to
 * ListVideoAdapter.
 */
package downloader.vimeo.funnyVideo02;

import downloader.vimeo.funnyVideo02.item.TubeItem;

public interface ItemClick {
    void showAds(TubeItem.Item data);
}
