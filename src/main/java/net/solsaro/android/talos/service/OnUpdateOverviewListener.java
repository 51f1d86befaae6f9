/*
 * Callback through which UpdateOverviewService passes the parsed overview list after each
 * successful load.
 */
package net.solsaro.android.talos.service;

import java.util.List;

import net.solsaro.android.talos.dto.TbmViewDataLimit;

public interface OnUpdateOverviewListener {
    void OnUpdateOverview(List<TbmViewDataLimit> overviews);
}
