/*
 * Receives the three possible outcomes of SeriesPresenter's series request.
 */
package com.dravilix.topvideo.core.series;

import com.dravilix.topvideo.core.series.model.SeriesModel;

public interface SeriesView {

    void showSeries(SeriesModel model);

    void onRequestFailed();

    void onDataInvalid();

}
